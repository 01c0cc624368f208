/*
 * Checks, under Robolectric, how a posted notification is removed. A message passed to
 * GCMIntentService.onMessage posts one notification. NotificationBroadcastReceiver leaves it in
 * place for an unrelated action. A package-scoped "notification_cancelled" broadcast then clears
 * it.
 */
package com.galvadex.cexmag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationBroadcastReceiverTest {

    @Test
    public void notificationCancelledClearsThePushNotificationOtherActionsKeepIt() {
        final Application app = RuntimeEnvironment.getApplication();
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Robolectric.buildService(GCMIntentService.class).create().get()
                .onMessage(app, new Intent().putExtra("text", "New issue out"));
        // The shadow NotificationManager counts posted notifications, so exactly one must exist
        // before the receiver is tried.
        assertEquals(1, shadowOf(nm).size());

        // The receiver is called directly here, while the cancel case below goes through the
        // manifest registration instead.
        new NotificationBroadcastReceiver().onReceive(app, new Intent("something_else"));
        assertNotNull(shadowOf(nm).getNotification(0));

        app.sendBroadcast(new Intent("notification_cancelled").setPackage(app.getPackageName()));
        // A sent broadcast is delivered on the main looper, so the looper must be idled before the
        // count is read, or the old notification would still be counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(nm).size());
    }
}
