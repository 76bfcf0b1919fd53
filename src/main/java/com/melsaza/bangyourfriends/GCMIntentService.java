/*
 * Receives GCM callbacks and forwards them. A new or dropped registration id goes to
 * ServerUtilities so the app's server learns of it. A push payload goes to
 * CommonUtilities.handleMessage. Errors are only logged, so nothing retries or alerts the user.
 */
package com.melsaza.bangyourfriends;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

/** Started by the GCM receiver for each registration change and push message. */
public class GCMIntentService extends GCMBaseIntentService {

    public GCMIntentService() {
        // The sender id given to the base service at construction is the one it registers this
        // device under.
        super(CommonUtilities.SENDER_ID);
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        ServerUtilities.register(context, registrationId);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        ServerUtilities.unregister(context, registrationId);
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        // Only the EXTRA_MESSAGE extra is passed on; a push without that extra hands null to
        // handleMessage.
        CommonUtilities.handleMessage(context, intent.getStringExtra(CommonUtilities.EXTRA_MESSAGE));
    }

    @Override
    protected void onError(Context context, String errorId) {
        Log.e("GCMIntentService", "GCM error: " + errorId);
    }
}
