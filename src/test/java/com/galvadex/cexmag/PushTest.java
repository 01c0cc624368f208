/*
 * Drives the push path from the platform broadcast to what the app keeps or shows. push() sends
 * the broadcast and checks that the manifest's receiver started GCMIntentService. It then runs
 * that service and idles every looper. The tests then read MagazineApp's static fields,
 * GCMRegistrar's stored id, posted notifications and the store's alert dialog. One test follows a
 * token through registration and a restart until the StubNet server records it. The other follows
 * a message that arrives while no store is live until StoreActivity shows it.
 */
package com.galvadex.cexmag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.galvadex.cexmag.store.StoreActivity;
import com.galvadex.cexmag.testsupport.StubNet;
import com.google.android.gcm.GCMRegistrar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import storestub.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Sends a broadcast as the push server would and plays the host's part: runs the service the
     * manifest's receiver starts for it until that service is idle.
     */
    private void push(final String action, final String key, final String value) {
        // The action is the fixed prefix plus the argument, so "REGISTRATION" gives
        // com.google.android.c2dm.intent.REGISTRATION; package and category limit delivery to this
        // app's receiver.
        final Intent broadcast = new Intent("com.google.android.c2dm.intent." + action).putExtra(key, value);
        broadcast.setPackage(app.getPackageName()).addCategory(app.getPackageName());
        // Clearing first makes getNextStartedService return the service this broadcast started,
        // not an earlier one such as the start-up registration request.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(broadcast);
        shadowOf(Looper.getMainLooper()).idle();
        final Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
        // startCommand runs the service's handling of the intent; its work may be posted to other
        // loopers, so all of them are idled before push() returns.
        Robolectric.buildService(GCMIntentService.class, started).create().startCommand(0, 1);
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
    }

    private static void startStore() {
        StubNet.start();
        Robolectric.buildActivity(StoreActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startUpRegistersAndTheTokenReachesTheStore() throws Exception {
        // Nothing is cleared before this read, so the first started service is the registration
        // request made when the application started.
        final Intent request = shadowOf(app).getNextStartedService();
        assertEquals("com.google.android.c2dm.intent.REGISTER", request.getAction());
        assertEquals(AppFinal.GCM_PROJECT_ID, request.getStringExtra("sender"));

        push("REGISTRATION", "registration_id", "token-1");
        assertEquals("token-1", MagazineApp.g_strDeviceToken);
        assertEquals("token-1", GCMRegistrar.getRegistrationId(app));
        // An empty registration id must not replace the token already kept.
        push("REGISTRATION", "registration_id", "");
        assertEquals("token-1", MagazineApp.g_strDeviceToken);

        // the next start-up takes the kept id and asks for none
        MagazineApp.g_strDeviceToken = "";
        // Clearing the static token and calling onCreate again plays a new start-up: the token
        // must come back from the stored registration id and no REGISTER service may start.
        shadowOf(app).clearStartedServices();
        app.onCreate();
        assertEquals("token-1", MagazineApp.g_strDeviceToken);
        assertNull(shadowOf(app).getNextStartedService());

        final StoreServer server = StubNet.start();
        startStore();
        // The token reaches the server off the test thread; this polls up to 100 times at 50 ms,
        // about five seconds, before the final check.
        for (int i = 0; i < 100 && !server.registeredTokens().contains("token-1"); i++) {
            Thread.sleep(50);
        }
        assertTrue(server.registeredTokens().contains("token-1"));
    }

    @Test
    public void messageWithoutLiveStoreIsNotifiedAndShownWhenTheStoreStarts() {
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        StubNet.start();
        Robolectric.buildActivity(StoreActivity.class).setup().destroy(); // a store that was open and closed
        // An empty text posts no notification and leaves the pending flag false.
        push("RECEIVE", "text", "");
        assertEquals(0, shadowOf(nm).size());
        assertFalse(MagazineApp.g_bRunDueNotification);

        push("RECEIVE", "text", "New issue out");
        final Notification notification = shadowOf(nm).getNotification(0);
        assertEquals("New issue out", shadowOf(notification).getContentText());
        // The notification's content intent must open StoreActivity, so tapping it leads to the
        // store.
        final Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(StoreActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(MagazineApp.g_bRunDueNotification);

        // Starting the store reads the pending flag, shows the message text in an alert dialog and
        // clears the flag.
        startStore();
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("New issue out", shadowOf(dialog).getMessage().toString());
        assertFalse(MagazineApp.g_bRunDueNotification);
    }
}
