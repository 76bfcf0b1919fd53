/*
 * Holds the push-messaging constants and server endpoints. handleMessage re-sends an incoming
 * message text as a broadcast tagged DISPLAY_MESSAGE_ACTION, with the text under EXTRA_MESSAGE;
 * MainActivity's receiver listens for that action.
 */
package com.melsaza.bangyourfriends;

import android.content.Context;
import android.content.Intent;

public final class CommonUtilities {

    static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    static final String DISPLAY_MESSAGE_ACTION = "com.melsaza.bangyourfriends.DISPLAY_MESSAGE";
    static final String EXTRA_MESSAGE = "message";
    static final String OPT_IN_URL = "https://www.app-server.example/apps/bang_your_friends/opt_in_gcm.php";
    static final String OPT_OUT_URL = "https://www.app-server.example/apps/bang_your_friends/opt_out_gcm.php";

    static void handleMessage(Context context, String message) {
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
}
