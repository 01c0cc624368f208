package org.briledex.common.filesystem;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.briledex.utils.ListenerList;

/**
 * Keeps the state of each storage root and tells its listeners when a root changes state.
 * <p>
 * Delivery: init registers a receiver for the platform's storage broadcasts (ACTION_MEDIA_MOUNTED,
 * _UNMOUNTED, _EJECT, _REMOVED, ...; data scheme "file", the data's path being the root). Each
 * broadcast gives the root's new state; when it differs from the kept one, every listener gets
 * onMediaStateChanged(root, old state or null when unknown, new state) on the main thread.
 * init records the primary external storage's current state without telling anyone.
 */
public final class MediaManager {

    private static final String TAG = "MediaManager";

    public static final ListenerList<Listener> listeners = new ListenerList<Listener>();

    private static final Map<String, MediaState> states = new HashMap<String, MediaState>();

    private static BroadcastReceiver receiver;

    private static Context registeredContext;

    private MediaManager() {
    }

    public interface Listener {

        void onMediaStateChanged(String root, MediaState oldState, MediaState newState);
    }

    /**
     * Registers the storage receiver on the application context; a second call for the same
     * application does nothing, one for another application moves the receiver there.
     */
    public static synchronized void init(final Context context) {
        final Context app = context.getApplicationContext();
        if (receiver != null) {
            if (registeredContext == app) {
                return;
            }
            onTerminate(registeredContext);
        }
        final File primary = Environment.getExternalStorageDirectory();
        final MediaState primaryState = MediaState.fromValue(Environment.getExternalStorageState());
        if (primary != null && primaryState != null) {
            states.put(primary.getAbsolutePath(), primaryState);
        }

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
                final Uri data = intent.getData();
                final MediaState newState = MediaState.fromIntent(intent);
                if (data != null && data.getPath() != null && newState != null) {
                    setMediaState(data.getPath(), newState);
                }
            }
        };
        if (Build.VERSION.SDK_INT >= 33) {
            // The storage broadcasts come from the system, so the receiver is exported.
            app.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            app.registerReceiver(receiver, filter);
        }
        registeredContext = app;
    }

    /**
     * Unregisters the storage receiver and forgets the kept states.
     */
    public static synchronized void onTerminate(final Context context) {
        if (receiver != null) {
            try {
                (registeredContext != null ? registeredContext : context.getApplicationContext())
                        .unregisterReceiver(receiver);
            } catch (final IllegalArgumentException ex) {
                Log.w(TAG, "Receiver was not registered: " + ex.getMessage());
            }
            receiver = null;
            registeredContext = null;
        }
        synchronized (states) {
            states.clear();
        }
    }

    static void setMediaState(final String root, final MediaState newState) {
        final String key = new File(root).getAbsolutePath();
        final MediaState oldState;
        synchronized (states) {
            oldState = states.put(key, newState);
        }
        if (oldState != newState) {
            Log.i(TAG, "Storage " + key + ": " + oldState + " -> " + newState);
            for (final Listener l : listeners) {
                l.onMediaStateChanged(key, oldState, newState);
            }
        }
    }
}
