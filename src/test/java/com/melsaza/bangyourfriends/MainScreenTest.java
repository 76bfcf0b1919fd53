/*
 * Robolectric tests of the main screen after a full sign-in. Each test resets through Host.start
 * and seeds the server with three marked friends for user 100001. It then signs in through the
 * welcome and Facebook pages. The tests drive the friend list, the save and revert buttons, the
 * menu, the back key, the friend picker and push opt-in. They check both what the screen shows and
 * what the server then holds. Host.settle after each action lets background requests and image
 * loads finish before the asserts.
 */
package com.melsaza.bangyourfriends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Session;
import com.google.android.gcm.GCMRegistrar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * A freshly signed-in main activity for each test.
     */
    private MainActivity main;
    /**
     * The tests call this list's adapter directly to obtain rows.
     */
    private ListView list;

    @Before
    public void setUp() throws Exception {
        Host.start();
        // Seeding order matters because later asserts compare the server's key set in this order.
        // Only one friend carries a non-null value, and that is what the coloured-row checks tell
        // apart.
        Host.server.marked("100001").put("100004", null);
        Host.server.marked("100001").put("100002", "1700000000");
        Host.server.marked("100001").put("100003", null);
        main = Host.signIn("100001");
        list = (ListView) main.findViewById(R.id.specialFriendsList);
    }

    private View row(int position, View convertView) {
        // Calls the adapter as the ListView itself would. A non-null convertView exercises row
        // recycling.
        return list.getAdapter().getView(position, convertView, list);
    }

    private String names() {
        StringBuilder names = new StringBuilder();
        // Appends each row's name and a ';' in adapter order, so three rows give "A;B;C;".
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            names.append(((TextView) row(i, null).findViewById(R.id.list_name)).getText()).append(';');
        return names.toString();
    }

    private int background(View row) {
        // A row without a background counts as colour 0, which can never equal the green.
        return row.getBackground() == null ? 0 : ((ColorDrawable) row.getBackground()).getColor();
    }

    @Test
    public void loadsTheServersFriendsNamedSortedAndColouredWithPictures() {
        // Signing in has sent the user's mail address to the server as the first field of its
        // record.
        assertEquals("alice@example.com", Host.server.mails.get("100001")[0]);
        assertEquals("Bob Baker;Carol Cooper;Dave Dyer;", names());
        View footer = main.findViewById(R.id.footer);
        // The list must fit above the footer within the screen height.
        assertTrue("the list leaves the footer room",
                list.getHeight() + footer.getHeight() <= main.getResources().getDisplayMetrics().heightPixels);
        int green = main.getResources().getColor(R.color.holo_green_dark);
        View sent = row(0, null);
        assertEquals(green, background(sent));
        assertFalse(green == background(row(1, null)));
        // Reusing the green row for a different position must clear its colour.
        assertFalse("a recycled row loses the green", green == background(row(1, sent)));

        ImageView picture = (ImageView) row(2, null).findViewById(R.id.list_pic);
        // The picture arrives asynchronously from the image loader, so the check waits for settle.
        Host.settle();
        assertTrue(picture.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void aSlowServerDoesNotHoldUpTheScreen() {
        long start = System.currentTimeMillis();
        // A second main activity is built while the test holds Host.server's lock. Setup must
        // still return within five seconds, so the screen may not wait on a server reply in its
        // main-thread setup.
        synchronized (Host.server) {
            Robolectric.buildActivity(MainActivity.class).setup();
            assertTrue(System.currentTimeMillis() - start < 5000);
        }
        // After the lock is released, settle lets the pending requests finish before the next
        // test.
        Host.settle();
    }

    @Test
    public void removeThenSaveReachesTheServer() {
        // Removes the middle row. It is local only until Save is pressed.
        row(1, null).findViewById(R.id.list_removeButton).performClick();
        assertEquals("Bob Baker;Dave Dyer;", names());
        assertTrue(main.findViewById(R.id.revertButton).isEnabled());
        Host.click(main, R.string.save);
        // The server keeps the other two friends in their seeded order.
        assertEquals("[100004, 100002]", Host.server.marked("100001").keySet().toString());
        assertFalse(main.findViewById(R.id.saveButton).isEnabled());
        assertFalse(main.findViewById(R.id.revertButton).isEnabled());
    }

    @Test
    public void aSaveThatCannotReachTheServerKeepsTheChangesUnsaved() {
        Throwable[] crash = new Throwable[1];
        // Exceptions on background threads do not fail a JUnit test. The handler captures them so
        // that a null crash[0] proves the failed save crashed no thread.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try {
            row(1, null).findViewById(R.id.list_removeButton).performClick();
            // With the server stopped, the save request fails, which JSONParser reports as null.
            Host.server.stop();
            Host.click(main, R.string.save);
            assertNull(crash[0]);
            assertTrue(main.findViewById(R.id.saveButton).isEnabled());
        } finally {
            // The default handler is restored so later tests are unaffected.
            Thread.setDefaultUncaughtExceptionHandler(null);
        }
    }

    @Test
    public void removeThenRevertBringsTheRowBack() {
        row(0, null).findViewById(R.id.list_removeButton).performClick();
        Host.click(main, R.string.revert);
        assertEquals("Bob Baker;Carol Cooper;Dave Dyer;", names());
        // Revert is local, so the server still holds all three friends.
        assertEquals(3, Host.server.marked("100001").size());
        assertFalse(main.findViewById(R.id.saveButton).isEnabled());
    }

    @Test
    public void logoutClosesTheSessionAndShowsTheWelcomeScreen() {
        Session session = Session.getActiveSession();
        Host.click(main, R.string.logout);
        // The session is captured before logout, so the assert checks the same session that was
        // open.
        assertTrue(session.isClosed());
        Host.started(main, SplashActivity.class);
    }

    @Test
    public void helpShowsTheHelpScreen() {
        Host.click(main, R.string.help);
        Host.started(main, HelpActivity.class);
    }

    @Test
    public void deleteUserDataEmptiesTheServerAndSignsOut() {
        // clickMenuItem returns true only when the menu item exists and was handled.
        assertTrue(shadowOf(main).clickMenuItem(R.id.deleteUserData));
        Host.settle();
        assertNull(Host.server.mails.get("100001"));
        assertTrue(Host.server.marked("100001").isEmpty());
        // A session still exists after deletion, but it is no longer opened.
        assertFalse(Session.getActiveSession().isOpened());
        Host.started(main, SplashActivity.class);
    }

    @Test
    public void backClearsTheListAndLeavesThroughTheOutro() {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The back key empties the cached list before the outro opens.
        assertTrue(CachedData.getInstance().getSpecialFriends().isEmpty());
        Host.started(main, OutroActivity.class);
    }

    @Test
    public void pickedFriendsAreAddedAndSaved() {
        Host.click(main, R.string.pick_friends);
        PickFriendsActivity pick = Host.started(main, PickFriendsActivity.class);
        ListView friends = (ListView) pick.findViewById(com.facebook.android.R.id.com_facebook_picker_list_view);
        for (int i = 0; i < friends.getAdapter().getCount(); i++)
            if (friends.getAdapter().getItemId(i) >= 100005)
                friends.performItemClick(null, i, friends.getAdapter().getItemId(i));
        pick.findViewById(com.facebook.android.R.id.com_facebook_picker_done_button).performClick();
        // The test hands the picker's result back to main's onActivityResult itself, with the same
        // request intent.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(request, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());

        assertEquals("Bob Baker;Carol Cooper;Dave Dyer;Eve Evans;Frank Fisher;", names());
        Host.click(main, R.string.save);
        // New ids follow the existing ones on the server, in the order they were picked.
        assertEquals("[100004, 100002, 100003, 100005, 100006]", Host.server.marked("100001").keySet().toString());
    }

    @Test
    public void pushOptInAndOutReachTheServer() throws Exception {
        Host.click(main, R.string.gcm);
        Host.runServices();
        // The id the server holds must be the one GCMRegistrar stored for this device.
        assertEquals(GCMRegistrar.getRegistrationId(main), Host.server.regIds.get("100001"));
        assertFalse(GCMRegistrar.getRegistrationId(main).isEmpty());
        // The "GCM" preference set to "1" records the opt-in, and a fresh main screen reads it to
        // check the box.
        assertEquals("1", CachedData.getInstance().getPreferences().getString("GCM"));

        // A new activity proves the opt-in survives outside the first screen.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(((CheckBox) again.findViewById(R.id.gcmCheckBox)).isChecked());
        Host.click(again, R.string.gcm);
        Host.runServices();
        assertNull(Host.server.regIds.get("100001"));
        // Opting out removes both the server's id and the preference.
        assertNull(CachedData.getInstance().getPreferences().getString("GCM"));
    }

    @Test
    public void aPushFetchesTheListAgain() throws Exception {
        Host.click(main, R.string.gcm);
        Host.runServices();
        // The server's list changes without the app knowing; only the push below brings the change
        // to the screen.
        Host.server.marked("100001").put("100005", null);
        // Host.push broadcasts the push and runs the services that started, which include the GCM
        // service's onMessage.
        Host.push("news");
        assertEquals("Bob Baker;Carol Cooper;Dave Dyer;Eve Evans;", names());
    }
}
