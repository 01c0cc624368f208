package org.briledex.common.filesystem;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.briledex.utils.ListenerList;

/**
 * Keeps the state of each storage root and tells its listeners when a root changes state.
 * <p>
 * Delivery: init registers a receiver for the platform's storage broadcasts (ACTION_MEDIA_MOUNTED,
 * _UNMOUNTED, _EJECT, _REMOVED, ...; data scheme "file", the data's path being the root) and starts
 * with no state known. Each broadcast gives the root's new state; when it differs from the kept
 * one, every listener gets onMediaStateChanged(root, old state or null when unknown, new state) on
 * the main thread.
 */
public final class MediaManager {

    public static final ListenerList<Listener> listeners = new ListenerList<Listener>();

    private static Map<String, MediaState> states;

    private static BroadcastReceiver receiver;

    private MediaManager() {
    }

    public interface Listener {

        void onMediaStateChanged(String root, MediaState oldState, MediaState newState);
    }

    /**
     * Registers the storage receiver on the given (application) context.
     */
    public static void init(final Context context) {
        states = new HashMap<String, MediaState>();
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_CHECKING);
        filter.addAction(Intent.ACTION_MEDIA_NOFS);
        filter.addAction(Intent.ACTION_MEDIA_SHARED);
        filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTABLE);
        filter.addDataScheme("file");

        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(final Context ctx, final Intent intent) {
                setMediaState(intent.getData().getPath(), MediaState.fromIntent(intent));
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The storage broadcasts come from the system, so the receiver is exported.
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * Unregisters the storage receiver.
     */
    public static void onTerminate(final Context context) {
        context.unregisterReceiver(receiver);
    }

    static void setMediaState(final String root, final MediaState newState) {
        final String key = new File(root).getAbsolutePath();
        final MediaState oldState = states.put(key, newState);
        if (oldState != newState) {
            for (final Listener l : listeners) {
                l.onMediaStateChanged(key, oldState, newState);
            }
        }
    }
}
