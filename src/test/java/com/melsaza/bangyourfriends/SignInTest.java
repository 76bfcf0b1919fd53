/*
 * Robolectric tests of the welcome screen and Facebook sign-in. They cover the flipper's screens,
 * the age question being asked only once, alerts for no network and for refused or failing
 * sign-ins, leaving through the outro, and a full successful sign-in. A round trip through
 * SecurePreferences is tested as well. Each test begins with Host.start, so no session, cached
 * user or token carries over.
 */
package com.melsaza.bangyourfriends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.KeyEvent;

import android.widget.ViewFlipper;

import com.facebook.LoginActivity;
import com.facebook.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    private static int screen(SplashActivity splash) {
        // Index of the shown child: 0 is the welcome screen and 1 is the age question, as the
        // first test's asserts show.
        return ((ViewFlipper) splash.findViewById(R.id.flipper)).getDisplayedChild();
    }

    private static String alert() {
        // Uses the latest alert dialog from anywhere in the app and joins it as "title: message"
        // so callers can check a prefix.
        ShadowAlertDialog alert = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        return alert.getTitle() + ": " + alert.getMessage();
    }

    @Test
    public void startsOnTheWelcomeScreenAndOnlyTheFirstLoginAsksForAge() {
        SplashActivity splash = Host.splash();
        assertEquals(0, screen(splash));
        Host.click(splash, R.string.login);
        assertEquals(1, screen(splash));
        Host.click(splash, R.string.age_yes);
        assertNotNull(shadowOf(splash).getNextStartedActivityForResult());
        // Clearing the token makes the next login go through Facebook again instead of reusing the
        // open session.
        Session.getActiveSession().closeAndClearTokenInformation();

        SplashActivity later = Host.splash();
        Host.click(later, R.string.login);
        // The second login stays on screen 0 because the earlier age answer was remembered.
        assertEquals(0, screen(later));
        assertNotNull(shadowOf(later).getNextStartedActivityForResult());
    }

    @Test
    public void noNetworkShowsAnAlert() {
        SplashActivity splash = Host.splash();
        // A null active network makes ConnectionDetector report no connection.
        shadowOf((ConnectivityManager) splash.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Host.click(splash, R.string.login);
        assertTrue(alert().startsWith("Internet Connection Error: "));
        // The alert appears while the screen stays on welcome.
        assertEquals(0, screen(splash));
    }

    @Test
    public void cancellingAgeOrBackLeavesThroughTheOutro() {
        SplashActivity splash = Host.splash();
        Host.click(splash, R.string.login);
        Host.click(splash, R.string.age_no);
        Host.started(splash, OutroActivity.class);

        SplashActivity welcome = Host.splash();
        // The back key on the welcome screen also leaves through the outro.
        welcome.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Host.started(welcome, OutroActivity.class);
    }

    /** Signs in until Facebook's page ends at redirect; the sign-in must fail with an alert. */
    private static SplashActivity failedSignIn(String redirect) {
        SplashActivity splash = Host.splash();
        Host.click(splash, R.string.login);
        Host.click(splash, R.string.age_yes);
        Host.facebookPage(splash, redirect);
        // Both failure kinds must raise the same alert prefix.
        assertTrue(alert().startsWith("Error: Couldn't login"));
        // The next activity splash starts must be the SDK's LoginActivity, not the main screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        return splash;
    }

    @Test
    public void aRefusedSignInShowsAnAlert() {
        // The error=access_denied redirect models the user refusing the requested permissions.
        failedSignIn("fbconnect://success?error=access_denied&error_description=Permissions+error");
    }

    @Test
    public void meFailingFiveTimesShowsAnAlertAndTheWelcomeScreen() {
        // The token is one the Facebook server does not recognise, so fetching the profile keeps
        // failing. Afterwards the splash must be back on screen 0.
        assertEquals(0, screen(failedSignIn("fbconnect://success#access_token=unknown&expires_in=5183999")));
    }

    @Test
    public void securePreferencesRoundTripWithNoPlainTextAtRest() {
        Context app = RuntimeEnvironment.getApplication();
        // true also encrypts key names. A second instance with the same name and secret reads the
        // value back, so only the stored data carries it.
        SecurePreferences preferences = new SecurePreferences(app, "pref", "XXX", true);
        preferences.put("ageChecked", "secret");
        assertEquals("secret", new SecurePreferences(app, "pref", "XXX", true).getString("ageChecked"));
        // Reads the raw file through plain SharedPreferences to check that neither the name nor
        // the value is stored as readable text.
        String stored = app.getSharedPreferences("pref", Context.MODE_PRIVATE).getAll().toString();
        assertFalse(stored, stored.contains("ageChecked") || stored.contains("secret"));
        preferences.removeValue("ageChecked");
        // After removal the lookup returns null, not an empty string.
        assertNull(preferences.getString("ageChecked"));
    }

    @Test
    public void signsInThroughFacebookToTheMainScreen() {
        MainActivity main = Host.signIn("100001");
        // Signing in has cached the Facebook user's profile in CachedData.
        assertEquals("Alice Archer", CachedData.getInstance().getUser().getName());
        // The main screen stays open after sign-in.
        assertFalse(main.isFinishing());
    }
}
