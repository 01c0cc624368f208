/*
 * Registers a listener on MediaManager's static listener list, sends mount, mount again and eject
 * broadcasts for one root, and expects exactly two state changes in order. The listener is removed
 * in finally because the list is static, so a failing send cannot leave it attached for later
 * tests in the same JVM.
 */
package org.briledex.common.filesystem;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MediaManagerTest {

    @Test
    public void storageBroadcastsReachListenersOncePerStateChange() {
        final Context app = RuntimeEnvironment.getApplication();
        MediaManager.init(app);
        final List<String> seen = new ArrayList<String>();
        final MediaManager.Listener l = new MediaManager.Listener() {

            @Override
            public void onMediaStateChanged(final String root, final MediaState oldState, final MediaState newState) {
                // Each record reads "root:old>new", with " readable" appended when the new state
                // is readable; the first record's old state is null because the root was not known
                // before.
                seen.add(root + ":" + oldState + ">" + newState + (newState.readable ? " readable" : ""));
            }
        };
        MediaManager.listeners.addListener(l);
        try {
            final Uri usb = Uri.parse("file:///mnt/usbdisk");
            app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, usb));
            app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, usb)); // no change: not told again
            // An eject is expected to surface to listeners as MEDIA_UNMOUNTED.
            app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, usb));
            // Runs the queued broadcast deliveries on the main looper; without this the receivers
            // would not have run and seen would be empty at the assertion.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            MediaManager.listeners.removeListener(l);
        }
        assertEquals(Arrays.asList("/mnt/usbdisk:null>MEDIA_MOUNTED readable",
                "/mnt/usbdisk:MEDIA_MOUNTED>MEDIA_UNMOUNTED"), seen);
    }
}
