package com.melsaza.bangyourfriends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.facebook.LoginActivity;
import com.facebook.Session;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.AppServer;
import standin.FacebookServer;

/** The host's part, shared by the start and the tests: stand-ins, the person, the main looper. */
final class Host {

    static FacebookServer facebook;
    static AppServer server;

    private Host() {
    }

    /** Fresh stand-ins, the manifest's permissions granted as at install, no app state left over. */
    static void start() throws Exception {
        if (facebook != null) {
            facebook.stop();
            server.stop();
        }
        facebook = new FacebookServer();
        server = new AppServer();
        // Robolectric reports these permissions as denied until they are granted here.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission.INTERNET,
                permission.ACCESS_NETWORK_STATE, permission.WAKE_LOCK, Manifest.permission.C2D_MESSAGE,
                "com.google.android.c2dm.permission.RECEIVE");
        Session.setActiveSession(null);
        // the SDK keeps its token cache with the first test's context: clear it through a session
        new Session(RuntimeEnvironment.getApplication()).closeAndClearTokenInformation();
        // User, friend list and pending adds and deletes are cleared, and the empty list is saved,
        // so no test sees another's data.
        CachedData cachedData = CachedData.getInstance();
        cachedData.setUser(null);
        cachedData.clearSpecialFriends();
        cachedData.resetFriendPostActionData();
        cachedData.saveSpecialFriends();
        // Destroyed so the app initialises the loader again for this test.
        if (ImageLoader.getInstance().isInited())
            ImageLoader.getInstance().destroy();
    }

    static SplashActivity splash() {
        // setup runs create, start and resume and makes the window visible, so its views are laid
        // out.
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /** Signs userId in from the welcome screen, confirming age, and opens the main screen. */
    static MainActivity signIn(String userId) {
        SplashActivity splash = splash();
        // Login leads to the age question; answering yes starts Facebook's LoginActivity for a
        // result.
        click(splash, R.string.login);
        click(splash, R.string.age_yes);
        facebookPage(splash, signedIn(userId));
        return started(splash, MainActivity.class);
    }

    /** Where Facebook's page sends the browser once userId has signed in. */
    static String signedIn(String userId) {
        return "fbconnect://success#access_token=" + facebook.signIn(userId) + "&expires_in=5183999";
    }

    /** Plays the person on Facebook's sign-in page that from opened; the page ends at redirect. */
    static void facebookPage(Activity from, String redirect) {
        // Taken off the recorded starts, so each call consumes one request.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, started.intent);
        // Set before setup, because LoginActivity reads its calling package as it starts.
        shadowOf(login.get()).setCallingPackage(from.getPackageName());
        login.setup();
        WebView page = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class, null);
        // Feeding the redirect to the page's WebViewClient plays the page finishing; the result is
        // then handed back to from by hand.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, redirect);
        settle();
        shadowOf(from).receiveResult(started.intent, shadowOf(login.get()).getResultCode(),
                shadowOf(login.get()).getResultIntent());
        settle();
    }

    /** Builds the activity that from started last, which must be of type. */
    static <T extends Activity> T started(Activity from, Class<T> type) {
        // Consumes the next recorded start; the assertion fails if it is another activity.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** Clicks the view on screen that shows the string text. */
    static void click(Activity activity, int text) {
        View view = find(activity.getWindow().getDecorView(), TextView.class, activity.getString(text));
        assertNotNull(activity.getString(text), view);
        view.performClick();
        settle();
    }

    static <T extends View> T find(View view, Class<T> type, String text) {
        // With text null any view of type matches; with text, only a shown view whose text equals
        // it matches, and type must then be a TextView.
        if (type.isInstance(view) && (text == null || view.isShown() && text.contentEquals(((TextView) view).getText())))
            return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Runs the services the app started, as the system would; Robolectric only records them. */
    @SuppressWarnings("unchecked")
    static void runServices() throws Exception {
        // Drains the recorded starts, so services started by a running service run too.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            Class<? extends IntentService> type = (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildIntentService(type, intent).create().handleIntent().destroy();
        }
        settle();
    }

    /** The push service delivers message to this device. */
    static void push(String message) throws Exception {
        String app = RuntimeEnvironment.getApplication().getPackageName();
        // Package and category are set to the app, as the GCM receiver's filter expects.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .setPackage(app).addCategory(app).putExtra("message", message));
        // The receiver only starts the service; runServices then runs it.
        settle();
        runServices();
    }

    /** Runs the main looper until the app has been quiet for a while, background work included. */
    static void settle() {
        // Returns once the main looper has been idle for over 800 ms, or after 30 s either way;
        // work posted late by background threads restarts the quiet clock.
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 30000;
        while (System.currentTimeMillis() < end) {
            if (!main.isIdle()) {
                main.idle();
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 800) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
