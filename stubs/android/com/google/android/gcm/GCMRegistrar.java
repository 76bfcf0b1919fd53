/*
 * Stand-in for the GCM client library (not served) and the push service behind it, a server that
 * commands devices: registering issues a registration id on this device and hands it to the app
 * as the service does, through the REGISTRATION broadcast that GCMBroadcastReceiver passes on to
 * the app's GCMIntentService. The ids and the server flag are kept in the app's preferences.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

    private static final String REG_ID = "regId";
    private static final String ON_SERVER = "onServer";

    private GCMRegistrar() {
    }

    /** Every Robolectric device can take pushes. */
    public static void checkDevice(Context context) {
    }

    /** Throws when the manifest does not declare GCMBroadcastReceiver. */
    public static void checkManifest(Context context) {
        // Unlike the library, checks no permissions and no RECEIVE receiver.
        Intent intent = new Intent(ACTION_REGISTRATION).setPackage(context.getPackageName());
        if (context.getPackageManager().queryBroadcastReceivers(intent, 0).isEmpty()) {
            throw new IllegalStateException("No receiver for " + ACTION_REGISTRATION);
        }
    }

    public static String getRegistrationId(Context context) {
        return preferences(context).getString(REG_ID, "");
    }

    /**
     * Sender ids are ignored and no request leaves the device, unlike the library.
     */
    public static void register(Context context, String... senderIds) {
        deliver(context, new Intent(ACTION_REGISTRATION)
                .putExtra("registration_id", "APA91" + UUID.randomUUID().toString().replace("-", "")));
    }

    public static void unregister(Context context) {
        deliver(context, new Intent(ACTION_REGISTRATION).putExtra("unregistered", context.getPackageName()));
    }

    public static boolean isRegisteredOnServer(Context context) {
        return preferences(context).getBoolean(ON_SERVER, false);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        preferences(context).edit().putBoolean(ON_SERVER, flag).commit();
    }

    public static void onDestroy(Context context) {
    }

    static void setRegistrationId(Context context, String regId) {
        preferences(context).edit().putString(REG_ID, regId).commit();
    }

    /** What the push service sends the device: a broadcast to this app's receiver. */
    private static void deliver(Context context, Intent intent) {
        context.sendBroadcast(intent.setPackage(context.getPackageName()).addCategory(context.getPackageName()));
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
    }
}
