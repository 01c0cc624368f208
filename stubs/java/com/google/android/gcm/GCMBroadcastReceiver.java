/*
 * Stand-in for the GCM client library's GCMBroadcastReceiver (com.google.android.gcm), which no
 * package registry serves. Written from the app's manifest and GCMIntentService, not from the
 * library's source. The manifest declares it for the push service's broadcasts
 * (com.google.android.c2dm.intent.REGISTRATION and .RECEIVE); it hands each one to the
 * application's <package>.GCMIntentService, started like any IntentService.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        final Intent service = new Intent(intent);
        service.setClassName(context, context.getPackageName() + ".GCMIntentService");
        context.startService(service);
    }
}
