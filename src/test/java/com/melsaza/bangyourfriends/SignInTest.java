package com.melsaza.bangyourfriends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.ViewFlipper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    @Test
    public void startsOnTheWelcomeScreenAndTheFirstLoginAsksForAge() {
        SplashActivity splash = Host.splash();
        ViewFlipper flipper = (ViewFlipper) splash.findViewById(R.id.flipper);
        assertEquals(0, flipper.getDisplayedChild());

        Host.click(splash, R.string.login);
        assertEquals(1, flipper.getDisplayedChild());
    }

    @Test
    public void signsInThroughFacebookToTheMainScreen() {
        MainActivity main = Host.signIn("100001");
        assertEquals("Alice Archer", CachedData.getInstance().getUser().getName());
        assertFalse(main.isFinishing());
    }
}
