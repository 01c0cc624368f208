/*
 * Stand-in for the GCM client library's GCMBaseIntentService (com.google.android.gcm), which no
 * package registry serves. Written from the app's GCMIntentService (its constructor with the
 * project id and the callbacks it overrides), not from the library's source. GCMBroadcastReceiver
 * hands it the push service's broadcasts; it keeps the registration id a registration broadcast
 * carries (GCMRegistrar.getRegistrationId returns it) and passes registrations, messages and
 * errors to the app's callbacks. It schedules no retries: a registration that failed leaves no id
 * kept, so the app's next start registers again.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    /**
     * @param senderId the project id whose messages the application takes.
     */
    protected GCMBaseIntentService(final String senderId) {
        super("GCMIntentService-" + senderId);
    }

    /** Called when a message from the push server arrives; the intent carries its data as extras. */
    protected abstract void onMessage(Context context, Intent intent);

    /** Called when the push service reports an error (see onRecoverableError). */
    protected abstract void onError(Context context, String errorId);

    /** Called when the device was registered; a non-empty id is kept already. */
    protected abstract void onRegistered(Context context, String registrationId);

    /** Called when the device was unregistered, with the id that was dropped. */
    protected abstract void onUnregistered(Context context, String registrationId);

    /**
     * Called instead of onError when the push service can't be reached for now
     * (SERVICE_NOT_AVAILABLE). Returning true (the default) takes the error as passing; false
     * hands it to onError.
     */
    protected boolean onRecoverableError(final Context context, final String errorId) {
        return true;
    }

    @Override
    protected final void onHandleIntent(final Intent intent) {
        final Context context = getApplicationContext();
        if (GCMRegistrar.INTENT_FROM_GCM_MESSAGE.equals(intent.getAction())) {
            onMessage(context, intent);
            return;
        }
        // the registration broadcast: an id, an unregistration or an error
        final String registrationId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
        final String error = intent.getStringExtra(GCMRegistrar.EXTRA_ERROR);
        if (registrationId != null) {
            // an empty id registers nothing: the id kept before stays
            if (registrationId.length() > 0) {
                GCMRegistrar.setRegistrationId(context, registrationId);
            }
            onRegistered(context, registrationId);
        } else if (intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED) != null) {
            onUnregistered(context, GCMRegistrar.clearRegistrationId(context));
        } else if (error != null) {
            if (!GCMRegistrar.ERROR_SERVICE_NOT_AVAILABLE.equals(error) || !onRecoverableError(context, error)) {
                onError(context, error);
            }
        }
    }
}
