/*
 * Posts this device's GCM registration id, with the signed-in user's id, to the server's opt-in or
 * opt-out URL. The new registered state is recorded with GCMRegistrar only when the reply's
 * success field equals 1. A failed or refused request leaves the recorded state as it was.
 */
package com.melsaza.bangyourfriends;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/** Tells the app's server of this device's GCM registration id. */
public final class ServerUtilities {

    static void register(Context context, String regId) {
        if (post(CommonUtilities.OPT_IN_URL, regId))
            GCMRegistrar.setRegisteredOnServer(context, true);
    }

    static void unregister(Context context, String regId) {
        if (post(CommonUtilities.OPT_OUT_URL, regId))
            GCMRegistrar.setRegisteredOnServer(context, false);
    }

    private static boolean post(String url, String regId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // A user must already be cached, since getUser() is used without a null check.
        params.add(new BasicNameValuePair("uid", CachedData.getInstance().getUser().getId()));
        params.add(new BasicNameValuePair("regId", regId));
        JSONObject json = new JSONParser().makeHttpRequest(url, "POST", params);
        // optInt returns 0 when success is missing or not numeric, so such a reply counts as
        // failure, just like a null reply.
        return json != null && json.optInt("success") == 1;
    }
}
