/*
 * Runs the main screen, where the signed-in user views and edits a list of special friends that is
 * kept in CachedData and synced with a web server through JSONParser. onCreate starts SendUserMail
 * and GetConnections. GetConnections fetches the stored connections, matches each uid to a
 * Facebook friend's name and loads the result into CachedData; updateListView then builds a sorted
 * adapter. Editing the list enables Save and Revert: SaveConnections posts the queued ADD/DEL
 * string, and revertChanges restores the snapshot. A GCM opt-in checkbox registers a receiver
 * whose broadcasts start a fresh GetConnections.
 */
package com.melsaza.bangyourfriends;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.google.android.gcm.GCMRegistrar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.ProgressDialog;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.CheckBox;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.ListView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

    private static String URL_GET_CONNECTIONS = "https://www.app-server.example/apps/bang_your_friends/get_user_connections.php";
    private static String URL_SAVE_CONNECTIONS = "https://www.app-server.example/apps/bang_your_friends/add_user_connections.php";
    private static String URL_ADD_MAIL = "https://www.app-server.example/apps/bang_your_friends/add_user_mail.php";
    private static String URL_DELETE_USER_DATA = "https://www.app-server.example/apps/bang_your_friends/delete_user_data.php";

    private static final String TAG_SUCCESS = "success";
    /**
     * Request code passed to startActivityForResult; onActivityResult uses it to tell the friend
     * picker apart from other results.
     */
    private static final int PICK_FRIENDS_ACTIVITY = 1;

    /**
     * One parser instance is shared by every network task in this activity.
     */
    private JSONParser jParser = new JSONParser();

    private ListView specialFriendsList;
    private Button saveButton;
    private Button revertButton;
    private DataSetObserver listObserver;

    /**
     * pDialog1 is shared by SendUserMail and DeleteUserData, pDialog2 belongs to GetConnections
     * and pDialog3 to SaveConnections.
     */
    private ProgressDialog pDialog1;
    private ProgressDialog pDialog2;
    private ProgressDialog pDialog3;

    private AlertDialogManager alertDialogManager;

    /**
     * Kept so onDestroy can cancel a pending server registration; each task clears its own field
     * in onPostExecute.
     */
    private AsyncTask<Void, Void, Void> registerTask;
    private AsyncTask<Void, Void, Void> unregisterTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_screen);

        // The image loader is a process-wide singleton, initialised here before updateListView
        // builds any adapter.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        pDialog1 = new ProgressDialog(this);
        pDialog2 = new ProgressDialog(this);
        pDialog3 = new ProgressDialog(this);

        alertDialogManager = new AlertDialogManager();

        specialFriendsList = (ListView) findViewById(R.id.specialFriendsList);
        specialFriendsList.setFastScrollEnabled(true);

        saveButton = (Button)findViewById(R.id.saveButton);
        // Save and Revert start disabled and are enabled later by listObserver or pickFriends.
        saveButton.setEnabled(false);
        revertButton = (Button)findViewById(R.id.revertButton);
        revertButton.setEnabled(false);

        // Registered on every adapter that updateListView builds, so any change the adapter
        // reports marks the list as edited.
        listObserver = new DataSetObserver()
        {
            public void onChanged()
            {
                saveButton.setEnabled(true);
                revertButton.setEnabled(true);
            }
        };

        //add user mail
        try {
            (new SendUserMail()).execute();
        }
        catch (Exception e) {}

        //get user's connections
        retrieveConnections();

        // The GCM key in preferences records the opt-in. Its presence both ticks the box and
        // registers again on every create. If initPreferences has not run, getPreferences returns
        // null and this line throws a NullPointerException.
        CheckBox gcmCheckBox = (CheckBox)findViewById(R.id.gcmCheckBox);
        if (CachedData.getInstance().getPreferences().getString("GCM") != null)
        {
            gcmCheckBox.setChecked(true);
            registerForGCM();
        }
        else
        {
            gcmCheckBox.setChecked(false);
        }
    }

    /**
     * Returns at once; results arrive later through the GetConnections callbacks. It is also used
     * for retries and for each push broadcast.
     */
    public void retrieveConnections()
    {
        try {
            (new GetConnections()).execute();
        }
        catch (Exception e) {}
    }

    @Override
    protected void onStart() {
        super.onStart();

        // after the layout pass, when the header and footer have been measured
        specialFriendsList.post(new Runnable() {
            @Override
            public void run() {
                setupListView();
            }
        });
        // Runs straight away, before the posted setupListView, so the list shows the cached data
        // without waiting for layout.
        updateListView();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = new MenuInflater(this);
        inflater.inflate(R.menu.options_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retval = true;
        switch (item.getItemId()) {
            // The account data is only deleted and the user signed out if the server reports
            // success.
            case R.id.deleteUserData:
                try {
                    (new DeleteUserData()).execute();
                }
                catch (Exception e) {}
                break;
            default:
                retval = super.onOptionsItemSelected(item);
        }
        return retval;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PICK_FRIENDS_ACTIVITY:
                // Rebuilds the adapter from CachedData whatever the result code, so a cancelled
                // pick also redraws the list.
                updateListView();
                break;
            default:
                // Any other request code is handed to the active Facebook session so it can finish
                // its own activity flows.
                Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
                break;
        }
    }

    /**
     * An empty registration id means the device has no GCM id yet, so one is requested from GCM.
     * Otherwise the existing id is only sent to the app server in the background when GCMRegistrar
     * reports that step as not done. The receiver is registered before either branch, so
     * broadcasts arrive in both cases.
     */
    private void registerForGCM()
    {
        GCMRegistrar.checkDevice(this);
        GCMRegistrar.checkManifest(this);

        registerReceiver(handleMessageReceiver, new IntentFilter(
                CommonUtilities.DISPLAY_MESSAGE_ACTION));

        final String regId = GCMRegistrar.getRegistrationId(this);

        if (regId.equals("")) {
            GCMRegistrar.register(this, CommonUtilities.SENDER_ID);
        } else {
            if (!GCMRegistrar.isRegisteredOnServer(this)) {
                final Context context = this;
                registerTask = new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {
                        ServerUtilities.register(context, regId);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        registerTask = null;
                    }
                };
                registerTask.execute(null, null, null);
            }
        }
    }
    /**
     * Does nothing when the device has no registration id. Otherwise, in the background, it calls
     * GCMRegistrar.unregister if the id is marked as registered on the server, and calls
     * ServerUtilities.unregister directly when it is not. The broadcast receiver stays registered.
     */
    private void unregisterFromGCM()
    {
        GCMRegistrar.checkDevice(this);
        GCMRegistrar.checkManifest(this);

        final String regId = GCMRegistrar.getRegistrationId(this);

        if (!regId.equals("")) {
                final Context context = this;
                unregisterTask = new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {
                        if (GCMRegistrar.isRegisteredOnServer(context))
                            GCMRegistrar.unregister(context);
                        else
                            ServerUtilities.unregister(context, regId);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        unregisterTask = null;
                    }
                };
                unregisterTask.execute(null, null, null);
        }
    }

    /**
     * Posts the user's Facebook id, email property and name to the add-mail endpoint. When success
     * is 1 it stores a flag named mail_ followed by the uid, e.g. mail_12345, with value 1 in
     * preferences.
     */
    class SendUserMail extends AsyncTask<String, String, String> {
        /*
         * Before starting background thread
         * Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog1.setMessage("Loading data. Please wait...");
            pDialog1.setIndeterminate(false);
            pDialog1.setCancelable(true);
            pDialog1.show();
        }

        @Override
        protected String doInBackground(String... args) {
            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("uid", CachedData.getInstance().getUser().getId()));
            params.add(new BasicNameValuePair("mail", (String)CachedData.getInstance().getUser().getProperty("email")));
            params.add(new BasicNameValuePair("name", CachedData.getInstance().getUser().getName()));

            JSONObject json = jParser.makeHttpRequest(URL_ADD_MAIL, "POST", params);

            try {
                // A null response counts as failure; a body without success throws JSONException,
                // which is only logged.
                int success = json != null ? json.getInt(TAG_SUCCESS) : 0;

                if (success == 1) {
                    CachedData.getInstance().getPreferences().put("mail_" + CachedData.getInstance().getUser().getId(), "1");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * After completing background task
         * Dismiss the progress dialog
         * **/
        @Override
        protected void onPostExecute(String file_url) {
            // dismiss the dialog
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        pDialog1.dismiss();
                    }
                    catch (Exception e) {}
                }
            });
        }
    }

    /**
     * Downloads the user's saved connections in the background. Then, on the UI thread, it asks
     * Facebook for the friend list and merges the two into CachedData.
     */
    class GetConnections extends AsyncTask<String, String, String> {
        /**
         * Kept in a field because the response fetched in doInBackground is read later in
         * onPostExecute and inside the Facebook callback.
         */
        private JSONObject json;

        /*
         * Before starting background thread
         * Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog2.setMessage("Loading data. Please wait...");
            pDialog2.setIndeterminate(false);
            pDialog2.setCancelable(true);
            pDialog2.show();
        }

        /**
         * getting connections data
         * */
        @Override
        protected String doInBackground(String... args) {
            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("user1", CachedData.getInstance().getUser().getId()));

            json = jParser.makeHttpRequest(URL_GET_CONNECTIONS, "GET", params);
            return null;
        }

        /**
         * After completing background task
         * Dismiss the progress dialog
         * **/
        @Override
        protected void onPostExecute(String file_url) {
            // dismiss the dialog once got all details
            pDialog2.dismiss();

            // A null response, for example after a network failure, ends the task here and leaves
            // the cached list unchanged.
            if (json != null) {
                Session session = Session.getActiveSession();
                Request.executeMyFriendsRequestAsync(session, new Request.GraphUserListCallback() {
                    @Override
                    public void onCompleted(List<GraphUser> users, Response response) {
                        int success;
                        try {
                            success = json.getInt(TAG_SUCCESS);

                            // A success value other than 1, or a missing one that throws, leaves
                            // the cached list untouched.
                            if (success == 1) {
                                if (users != null) {
                                    JSONArray connections = json.getJSONArray("connections");

                                    // The list is cleared only once both responses are in hand, so
                                    // a failed fetch does not empty it.
                                    CachedData.getInstance().clearSpecialFriends();

                                    String uid = "", name = "";

                                    JSONObject c;
                                    // looping through All connections
                                    for (int i = 0; i < connections.length(); i++) {
                                        c = connections.getJSONObject(i);

                                        // Storing connection's data data in variables
                                        uid = c.getString("user2");
                                        String sent = c.getString("sent");

                                        name = "";
                                        // Linear search for the uid among the Facebook friends. A
                                        // connection who is not in the list keeps an empty name:
                                        // user2 42 with no friend of id 42 gives name "", which
                                        // sorts first in updateListView.
                                        for (int j = 0; j < users.size(); j++)
                                            if (users.get(j).getId().equals(uid)) {
                                                name = users.get(j).getName();
                                                break;
                                            }

                                        // creating new HashMap
                                        HashMap<String, String> map = new HashMap<String, String>();

                                        // adding each child node to HashMap key => value
                                        map.put("uid", uid);
                                        map.put("name", name);
                                        map.put("sent", sent);

                                        // adding HashList to ArrayList
                                        CachedData.getInstance().addSpecialFriend(map, false);
                                    }

                                    // The freshly loaded list becomes the point that revertChanges
                                    // returns to.
                                    CachedData.getInstance().saveSpecialFriends();

                                    // Posting through runOnUiThread keeps the adapter change on
                                    // the UI thread, whichever thread runs this callback.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            updateListView();
                                        }
                                    });
                                } else {
                                    // friends list not available yet, retry a limited number of times
                                    getConnectionsTries++;
                                    // Each null friend list starts a whole new GetConnections.
                                    // Tries 1 to 5 retry; the sixth shows the alert and resets the
                                    // counter to 0, so a later retrieveConnections gets five more
                                    // tries.
                                    if (getConnectionsTries > 5) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                alertDialogManager.showAlertDialog(MainActivity.this, "Error", "Couldn't fetch your special friends list! Please logout and login again.", false);
                                            }
                                        });

                                        getConnectionsTries = 0;
                                    } else {
                                        retrieveConnections();
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }
    /**
     * Shared across GetConnections runs and reset to 0 only when the error alert is shown.
     */
    int getConnectionsTries = 0;

    /**
     * Asks the server to delete everything stored for this user. On success it closes the Facebook
     * session, clears its token, opens SplashActivity and finishes this activity.
     */
    class DeleteUserData extends AsyncTask<String, String, String> {
        /*
         * Before starting background thread
         * Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog1.setMessage("Loading data. Please wait...");
            pDialog1.setIndeterminate(false);
            pDialog1.setCancelable(true);
            pDialog1.show();
        }

        @Override
        protected String doInBackground(String... args) {
            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("uid", CachedData.getInstance().getUser().getId()));

            JSONObject json = jParser.makeHttpRequest(URL_DELETE_USER_DATA, "POST", params);

            try {
                int success = json != null ? json.getInt(TAG_SUCCESS) : 0;

                if (success == 1) {
                    Session.getActiveSession().closeAndClearTokenInformation();
                    startActivity(new Intent(MainActivity.this, SplashActivity.class));
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * After completing background task
         * Dismiss the progress dialog
         * **/
        @Override
        protected void onPostExecute(String file_url) {
            // dismiss the dialog once got all details
            pDialog1.dismiss();
        }
    }

    /**
     * Sends the queued additions and deletions as one act string, e.g. ADD_a,b_DEL_c_, together
     * with the user's id.
     */
    class SaveConnections extends AsyncTask<String, String, String> {
        /*
         * Before starting background thread
         * Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog3.setMessage("Saving data. Please wait...");
            pDialog3.setIndeterminate(false);
            pDialog3.setCancelable(true);
            pDialog3.show();
        }

        @Override
        protected String doInBackground(String... args) {
            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("user1", CachedData.getInstance().getUser().getId()));
            params.add(new BasicNameValuePair("act", CachedData.getInstance().getFriendPostActionData()));

            JSONObject json = jParser.makeHttpRequest(URL_SAVE_CONNECTIONS, "POST", params);

            try {
                int success = json != null ? json.getInt(TAG_SUCCESS) : 0;

                // On success the queues are cleared on the background thread, while the new
                // snapshot and the button reset run on the UI thread. On failure the queues and
                // the enabled buttons stay, so the user can retry or revert.
                if (success == 1) {
                    CachedData.getInstance().resetFriendPostActionData();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CachedData.getInstance().saveSpecialFriends();
                            saveButton.setEnabled(false);
                            revertButton.setEnabled(false);
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * After completing background task
         * Dismiss the progress dialog
         * **/
        @Override
        protected void onPostExecute(String file_url) {
            // dismiss the dialog once got all details
            pDialog3.dismiss();
        }
    }

    /**
     * The buttons are enabled before the picker returns, so Save and Revert become active even if
     * the pick is cancelled.
     */
    public void pickFriends(View view) {
        Intent pickFriendsActivityIntent = new Intent(this, PickFriendsActivity.class);
        PickFriendsActivity.populateParameters(pickFriendsActivityIntent, null, true, true);
        startActivityForResult(pickFriendsActivityIntent, PICK_FRIENDS_ACTIVITY);

        saveButton.setEnabled(true);
        revertButton.setEnabled(true);
    }

    /**
     * Sizes the list to fill the screen height left after the header, the list header and the
     * footer with their vertical margins, plus the list's own margins. Example: an 800 px screen
     * with a 100 px header, a 40 px list header, a 60 px footer and 20 px of margins in all leaves
     * 580 px. Measured heights are 0 before layout, which is why onStart posts this call.
     */
    private void setupListView() {
        final int screenHeight = getResources().getDisplayMetrics().heightPixels;
        RelativeLayout header = (RelativeLayout) findViewById(R.id.header);
        
        int headerViewBusy = header.getMeasuredHeight() + ((RelativeLayout.LayoutParams) header
                .getLayoutParams()).topMargin;
        headerViewBusy += ((RelativeLayout.LayoutParams) header.getLayoutParams()).bottomMargin;
        RelativeLayout listHeader = (RelativeLayout) findViewById(R.id.list_header);
        
        headerViewBusy += listHeader.getMeasuredHeight() + ((RelativeLayout.LayoutParams) listHeader
                .getLayoutParams()).topMargin;
        headerViewBusy += ((RelativeLayout.LayoutParams) listHeader.getLayoutParams()).bottomMargin;

        LinearLayout footer = (LinearLayout) findViewById(R.id.footer);
        headerViewBusy += footer.getMeasuredHeight() + ((RelativeLayout.LayoutParams) footer
                .getLayoutParams()).topMargin;
        headerViewBusy += ((RelativeLayout.LayoutParams) footer.getLayoutParams()).bottomMargin;
        // The list's params are cast to LinearLayout.LayoutParams, so a parent of any other layout
        // type would throw ClassCastException here.
        headerViewBusy += ((android.widget.LinearLayout.LayoutParams) specialFriendsList
                .getLayoutParams()).topMargin;
        headerViewBusy += ((android.widget.LinearLayout.LayoutParams) specialFriendsList
                .getLayoutParams()).bottomMargin;
        final int listViewHeight = screenHeight - headerViewBusy;
        specialFriendsList.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.FILL_PARENT, listViewHeight));
    }

    /**
     * Closes the Facebook session and clears its token, then opens SplashActivity and finishes, so
     * Back does not return to this screen.
     */
    public void logout(View view) {
        Session.getActiveSession().closeAndClearTokenInformation();
        startActivity(new Intent(this, SplashActivity.class));
        finish();
    }

    public void showHelp(View view) {
        Intent helpActivityIntent = new Intent(this, HelpActivity.class);
        startActivity(helpActivityIntent);
    }

    public void saveChanges(View view)
    {
        try {
            (new SaveConnections()).execute();
        }
        catch (Exception e) {}
    }

    /**
     * Restores the last saved or loaded list, drops the queued edits and rebuilds the adapter so
     * the view matches.
     */
    public void revertChanges(View view)
    {
        CachedData.getInstance().revertSpecialFriends();
        saveButton.setEnabled(false);
        revertButton.setEnabled(false);

        updateListView();
    }

    /**
     * Builds a new adapter over the current CachedData list on every call and sorts it by name
     * with String.compareTo, so ordering is case-sensitive and an empty name comes first.
     * listObserver is registered after sorting, so the sort itself never enables Save and Revert.
     */
    private void updateListView() {
        SpecialFriendsListAdapter adapter = new SpecialFriendsListAdapter(this, CachedData.getInstance().getSpecialFriends());
        adapter.sort(new Comparator<HashMap<String, String>>() {
            public int compare(HashMap<String, String> left, HashMap<String, String> right) {
                // A null name would throw here; entries built by GetConnections always carry a
                // name, empty when unknown.
                return left.get("name").compareTo(right.get("name"));
            }
        });
        adapter.registerDataSetObserver(listObserver);

        specialFriendsList.setAdapter(adapter);
    }

    /**
     * The checkbox state alone decides: checked stores the GCM flag and registers, unchecked
     * removes it and unregisters.
     */
    public void optGCM(View view)
    {
        boolean checked = ((CheckBox) view).isChecked();

        if (checked)
        {
            CachedData.getInstance().getPreferences().put("GCM", "1");
            registerForGCM();
        }
        else
        {
            CachedData.getInstance().getPreferences().removeValue("GCM");
            unregisterFromGCM();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean retval = true;
        // Back drops the cached list and any unsaved queued edits, then opens OutroActivity in
        // place of this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            //reset special friends list in cache
            CachedData.getInstance().clearSpecialFriends();
            CachedData.getInstance().resetFriendPostActionData();

            //show outro activity
            Intent outroActivityIntent = new Intent(this, OutroActivity.class);
            startActivity(outroActivityIntent);

            finish();
        }
        else
        {
            retval = super.onKeyDown(keyCode, event);
        }

        return retval;
    }

    @Override
    protected void onDestroy() {
        // Only a pending registration is cancelled; a running unregister task is left to finish.
        if (registerTask != null)
            registerTask.cancel(true);

        // unregisterReceiver throws when the receiver was never registered, i.e. GCM was not
        // enabled during this activity's life. The exception is logged, and GCMRegistrar.onDestroy
        // is skipped in that case.
        try {
            unregisterReceiver(handleMessageReceiver);
            GCMRegistrar.onDestroy(this);
        } catch (Exception e) {
            Log.e("UnRegister Receiver Error", "> " + e.getMessage());
        }
        super.onDestroy();
    }

    // Create a broadcast receiver to get message and show on screen
    private final BroadcastReceiver handleMessageReceiver = new BroadcastReceiver() {
        // Every DISPLAY_MESSAGE_ACTION broadcast, such as one sent by
        // CommonUtilities.handleMessage, reloads the connections. The wake lock is released right
        // after the reload is started, not when it finishes.
        @Override
        public void onReceive(Context context, Intent intent) {
            // Waking up mobile if it is sleeping
            WakeLocker.acquire(getApplicationContext());

            //retrieve connections
            if (specialFriendsList != null)
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        retrieveConnections();
                    }
                  });

            // Releasing wake lock
            WakeLocker.release();
        }
    };
}
