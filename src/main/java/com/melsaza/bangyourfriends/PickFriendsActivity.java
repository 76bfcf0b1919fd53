/*
 * Shows the Facebook SDK's friend picker fragment, set up from the starting intent's extras, which
 * populateParameters fills. On first creation the activity builds the fragment and attaches it.
 * After a recreation it reuses the fragment the fragment manager restored. When the user presses
 * Done, each selected user is copied into the shared CachedData list as a uid/name map and marked
 * as added. The activity then finishes with RESULT_OK. Picker errors show an alert. Data loading
 * starts in onStart, so it runs each time the screen becomes visible.
 */
package com.melsaza.bangyourfriends;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.facebook.FacebookException;
import com.facebook.model.GraphUser;
import com.facebook.widget.FriendPickerFragment;
import com.facebook.widget.PickerFragment;

import java.util.HashMap;

import org.holoeverywhere.app.Activity;

/** Hosts the Facebook SDK's friend picker; the chosen friends are added to the list as new. */
public class PickFriendsActivity extends Activity {

    /**
     * Assigned in onCreate before any listener or onStart reads it.
     */
    private FriendPickerFragment friendPickerFragment;

    /**
     * Callers run this on the intent before starting the activity. The fragment reads these three
     * keys from the bundle it receives in onCreate.
     */
    public static void populateParameters(Intent intent, String userId, boolean multiSelect, boolean showTitleBar) {
        intent.putExtra(FriendPickerFragment.USER_ID_BUNDLE_KEY, userId);
        intent.putExtra(FriendPickerFragment.MULTI_SELECT_BUNDLE_KEY, multiSelect);
        intent.putExtra(FriendPickerFragment.SHOW_TITLE_BAR_BUNDLE_KEY, showTitleBar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pick_friends_screen);

        FragmentManager manager = getSupportFragmentManager();
        // A null savedInstanceState means this is the first creation. Otherwise the manager has
        // already restored the fragment, and adding a new one would put two pickers in the same
        // container.
        if (savedInstanceState == null) {
            friendPickerFragment = new FriendPickerFragment(getIntent().getExtras());
            manager.beginTransaction().add(R.id.friend_picker_fragment, friendPickerFragment).commit();
        } else {
            friendPickerFragment = (FriendPickerFragment) manager.findFragmentById(R.id.friend_picker_fragment);
        }

        friendPickerFragment.setOnErrorListener(new PickerFragment.OnErrorListener() {
            @Override
            public void onError(PickerFragment<?> fragment, FacebookException error) {
                // Passing false gives the alert the error icon.
                new AlertDialogManager().showAlertDialog(PickFriendsActivity.this, "Error", error.getMessage(), false);
            }
        });

        friendPickerFragment.setOnDoneButtonClickedListener(new PickerFragment.OnDoneButtonClickedListener() {
            @Override
            public void onDoneButtonClicked(PickerFragment<?> fragment) {
                // Each map uses the keys "uid" and "name". Passing true as the second argument
                // records the uid among the additions, as CachedDataTest shows for the ADD part of
                // the post action data.
                for (GraphUser user : friendPickerFragment.getSelection()) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("uid", user.getId());
                    map.put("name", user.getName());
                    CachedData.getInstance().addSpecialFriend(map, true);
                }
                // The result is set before finish so the starting activity receives RESULT_OK for
                // its request.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Passing false lets the picker keep data it has already loaded instead of forcing a
        // reload on every start.
        friendPickerFragment.loadData(false);
    }
}
