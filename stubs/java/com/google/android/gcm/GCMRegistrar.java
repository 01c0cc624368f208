/*
 * Stand-in for the GCM client library's GCMRegistrar (com.google.android.gcm), which no package
 * registry serves. Written from the calls the app makes (MagazineApp.onGCM, GCMIntentService), not
 * from the library's source. It does the client's own work: it checks the device and the manifest,
 * sends the registration request to the push service (absent on these machines: runs and tests send
 * the broadcasts the push server would), and keeps the registration id that a registration
 * broadcast brings (see GCMBaseIntentService) in its own SharedPreferences file.
 */
package com.google.android.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class GCMRegistrar {

    /** Action of the request that asks the push service for a registration id. */
    private static final String INTENT_TO_GCM_REGISTRATION = "com.google.android.c2dm.intent.REGISTER";
    /** Action of the push service's broadcast that answers a registration request. */
    private static final String INTENT_FROM_GCM_REGISTRATION_CALLBACK = "com.google.android.c2dm.intent.REGISTRATION";
    /** Action of the push service's broadcast that carries a message. */
    static final String INTENT_FROM_GCM_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";

    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";
    static final String EXTRA_ERROR = "error";
    private static final String EXTRA_SENDER = "sender";
    private static final String EXTRA_APPLICATION_PENDING_INTENT = "app";

    /** The error the push service reports when it can't be reached for now. */
    static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";
    /** Permission the push service holds; the app's receiver requires it of senders. */
    private static final String PERMISSION_GCM_INTENTS = "com.google.android.c2dm.permission.SEND";
    /** Package of the push service that registration requests go to. */
    private static final String GSF_PACKAGE = "com.google.android.gsf";

    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";

    private GCMRegistrar() {
    }

    /**
     * Checks that the device can use push messages: the push service needs Android 2.2 (API 8).
     * (Whether the push service itself is installed is not checked: on these machines it never
     * is, and the broadcasts it would send are sent by runs and tests.)
     *
     * @throws UnsupportedOperationException if the platform is too old.
     */
    public static void checkDevice(final Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of "
                    + Build.VERSION.SDK_INT + ")");
        }
    }

    /**
     * Checks that the application's manifest is set up for push messages: it declares the
     * permission {@code <package>.permission.C2D_MESSAGE}, and receivers that require
     * {@link #PERMISSION_GCM_INTENTS} of their senders take both the registration and the message
     * broadcasts.
     *
     * @throws IllegalStateException when something is missing.
     */
    public static void checkManifest(final Context context) {
        final PackageManager pm = context.getPackageManager();
        final String packageName = context.getPackageName();
        final String permission = packageName + ".permission.C2D_MESSAGE";
        try {
            pm.getPermissionInfo(permission, 0);
        } catch (final PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Application does not define permission " + permission);
        }
        final PackageInfo info;
        try {
            info = pm.getPackageInfo(packageName, PackageManager.GET_RECEIVERS);
        } catch (final PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Could not get receivers for package " + packageName);
        }
        final Set<String> allowed = new HashSet<String>();
        if (info.receivers != null) {
            for (final ActivityInfo receiver : info.receivers) {
                if (PERMISSION_GCM_INTENTS.equals(receiver.permission)) {
                    allowed.add(receiver.name);
                }
            }
        }
        if (allowed.isEmpty()) {
            throw new IllegalStateException("No receiver allowed to receive " + PERMISSION_GCM_INTENTS);
        }
        checkReceiver(context, allowed, INTENT_FROM_GCM_REGISTRATION_CALLBACK);
        checkReceiver(context, allowed, INTENT_FROM_GCM_MESSAGE);
    }

    private static void checkReceiver(final Context context, final Set<String> allowed, final String action) {
        final Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        final List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
        if (receivers != null) {
            for (final ResolveInfo ri : receivers) {
                if (ri.activityInfo != null && allowed.contains(ri.activityInfo.name)) {
                    return;
                }
            }
        }
        throw new IllegalStateException("No receiver for action " + action + " among " + allowed);
    }

    /**
     * Asks the push service for a registration id for the given sender (project) id. The answer
     * comes later as a registration broadcast, which GCMBaseIntentService handles.
     */
    public static void register(final Context context, final String senderId) {
        final Intent intent = new Intent(INTENT_TO_GCM_REGISTRATION);
        intent.setPackage(GSF_PACKAGE);
        // an empty PendingIntent tells the push service which application asks
        intent.putExtra(EXTRA_APPLICATION_PENDING_INTENT,
                PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
        intent.putExtra(EXTRA_SENDER, senderId);
        context.startService(intent);
    }

    /**
     * The registration id kept from the last registration broadcast, or "" when there is none.
     */
    public static String getRegistrationId(final Context context) {
        return getPreferences(context).getString(PROPERTY_REG_ID, "");
    }

    /** Keeps a new registration id. */
    static void setRegistrationId(final Context context, final String regId) {
        getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
    }

    /** Drops the registration id after an unregistration; returns the one dropped. */
    static String clearRegistrationId(final Context context) {
        final SharedPreferences prefs = getPreferences(context);
        final String old = prefs.getString(PROPERTY_REG_ID, "");
        prefs.edit().remove(PROPERTY_REG_ID).commit();
        return old;
    }

    private static SharedPreferences getPreferences(final Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
