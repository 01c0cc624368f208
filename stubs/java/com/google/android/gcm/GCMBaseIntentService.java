/*
 * Stand-in for the GCM client library's GCMBaseIntentService (com.google.android.gcm), which no
 * package registry serves. Written from the app's GCMIntentService (its constructor with the
 * project id and the callbacks it overrides), not from the library's source. GCMBroadcastReceiver
 * hands it the push service's broadcasts; it keeps the registration id a registration broadcast
 * carries (GCMRegistrar.getRegistrationId returns it), retries a registration the push service
 * could not serve, and passes registrations, messages and errors to the app's callbacks.
 */
package com.google.android.gcm;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

public abstract class GCMBaseIntentService extends IntentService {

    public static final String TAG = "GCMBaseIntentService";

    /** Marks an intent for which GCMBroadcastReceiver took the wake lock. */
    private static final String EXTRA_WAKE_LOCK = "com.google.android.gcm.wakelock";

    private static final Object LOCK = new Object();
    private static PowerManager.WakeLock sWakeLock;

    private final String[] mSenderIds;

    /**
     * @param senderIds the project ids whose messages the application takes.
     */
    protected GCMBaseIntentService(final String... senderIds) {
        super("GCMIntentService-" + TextUtils.join(",", senderIds));
        mSenderIds = senderIds;
    }

    /** Called when a message from the push server arrives; the intent carries its data as extras. */
    protected abstract void onMessage(Context context, Intent intent);

    /** Called when the push service reports an error that a retry can't mend. */
    protected abstract void onError(Context context, String errorId);

    /** Called when the device was registered; the id is kept already. */
    protected abstract void onRegistered(Context context, String registrationId);

    /** Called when the device was unregistered, with the id that was dropped. */
    protected abstract void onUnregistered(Context context, String registrationId);

    /**
     * Called when the push service can't be reached for now. Returning true (the default) retries
     * the registration later, each time after twice the delay; false gives up.
     */
    protected boolean onRecoverableError(final Context context, final String errorId) {
        return true;
    }

    /**
     * Starts the application's push service with the broadcast, holding a wake lock until the
     * service has handled it.
     */
    static void runIntentInService(final Context context, final Intent broadcast, final String className) {
        synchronized (LOCK) {
            if (sWakeLock == null) {
                final PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                sWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "gcm:" + TAG);
            }
            sWakeLock.acquire();
        }
        final Intent intent = new Intent(broadcast);
        intent.setClassName(context, className);
        intent.putExtra(EXTRA_WAKE_LOCK, true);
        if (context.startService(intent) == null) {
            Log.e(TAG, "Could not start service " + className);
            releaseWakeLock();
        }
    }

    private static void releaseWakeLock() {
        synchronized (LOCK) {
            if (sWakeLock != null && sWakeLock.isHeld()) {
                sWakeLock.release();
            }
        }
    }

    @Override
    protected final void onHandleIntent(final Intent intent) {
        try {
            final Context context = getApplicationContext();
            final String action = intent.getAction();
            if (GCMRegistrar.INTENT_FROM_GCM_REGISTRATION_CALLBACK.equals(action)) {
                handleRegistration(context, intent);
            } else if (GCMRegistrar.INTENT_FROM_GCM_MESSAGE.equals(action)) {
                onMessage(context, intent);
            } else if (GCMRegistrar.INTENT_FROM_GCM_LIBRARY_RETRY.equals(action)) {
                GCMRegistrar.retryRegister(context);
            } else {
                Log.w(TAG, "Unknown intent: " + action);
            }
        } finally {
            if (intent.getBooleanExtra(EXTRA_WAKE_LOCK, false)) {
                releaseWakeLock();
            }
        }
    }

    private void handleRegistration(final Context context, final Intent intent) {
        final String registrationId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
        final String error = intent.getStringExtra(GCMRegistrar.EXTRA_ERROR);
        final String unregistered = intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED);

        if (registrationId != null) {
            // an empty id registers nothing: the id kept before stays
            if (registrationId.length() > 0) {
                GCMRegistrar.setRegistrationId(context, registrationId);
            }
            onRegistered(context, registrationId);
            return;
        }
        if (unregistered != null) {
            onUnregistered(context, GCMRegistrar.clearRegistrationId(context));
            return;
        }
        if (error == null) {
            Log.w(TAG, "Registration broadcast without id, error or unregistration");
            return;
        }
        if (GCMRegistrar.ERROR_SERVICE_NOT_AVAILABLE.equals(error)) {
            if (onRecoverableError(context, error)) {
                scheduleRetry(context);
            }
        } else {
            onError(context, error);
        }
    }

    private void scheduleRetry(final Context context) {
        final int backoff = GCMRegistrar.nextBackoff(context);
        Log.d(TAG, "Retrying registration of " + TextUtils.join(",", mSenderIds) + " in " + backoff + " ms");
        final Intent retry = new Intent(GCMRegistrar.INTENT_FROM_GCM_LIBRARY_RETRY);
        retry.setClass(context, getClass());
        final PendingIntent pending = PendingIntent.getService(context, 0, retry, PendingIntent.FLAG_IMMUTABLE);
        final AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + backoff, pending);
    }
}
