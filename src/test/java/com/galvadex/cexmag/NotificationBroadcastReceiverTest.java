package com.galvadex.cexmag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationBroadcastReceiverTest {

    @Test
    public void cancelsNotification1234OnNotificationCancelledOnly() {
        final Application app = RuntimeEnvironment.getApplication();
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        final Notification notification = new Notification.Builder(app).setSmallIcon(R.drawable.application_icon).build();
        nm.notify(1234, notification);
        nm.notify(7, notification);

        new NotificationBroadcastReceiver().onReceive(app, new Intent("something_else"));
        assertEquals(2, shadowOf(nm).size());

        app.sendBroadcast(new Intent("notification_cancelled").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(nm).getNotification(1234));
        assertNotNull(shadowOf(nm).getNotification(7));
    }
}
