/*
 * Runs the entry screen, where a ViewFlipper switches among welcome, age-confirmation and waiting
 * screens. The login button checks connectivity, asks once for age confirmation (remembered in
 * preferences), then opens a Facebook read session if needed. Once the session is open, a Graph
 * "me" request fetches the user, stores it in CachedData and starts MainActivity. Failures return
 * to the welcome screen with an alert, while back or declining age leads to OutroActivity.
 */
package com.melsaza.bangyourfriends;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ViewFlipper;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.internal.Utility;
import com.facebook.model.GraphUser;

import java.util.Arrays;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.ProgressDialog;

public class SplashActivity extends Activity {
	
	// constants
	private static final int SCREEN_WELCOME = 0;
	/**
	 * These values are passed as child indexes to flipper.setDisplayedChild.
	 */
	private static final int SCREEN_CONFIRM_AGE = 1;
	private static final int SCREEN_OUT = 2;
	
	// overall app state
	private ViewFlipper flipper;
    private ProgressDialog pDialog;
    /**
     * Counts the "me" requests made by gotoMainActivity; reset to zero after the fifth failure.
     */
    private int signInTries = 0;
	
	// Internet detector
	private ConnectionDetector connectionDetector;

	// Alert Dialog Manager
	private AlertDialogManager alertDialogManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// init
		alertDialogManager = new AlertDialogManager();
		connectionDetector = new ConnectionDetector(getApplicationContext());
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(true);
		
		// need to set up the session really early
		setupFacebookSession();
		
		// same with shared preferences
		CachedData.getInstance().initPreferences(this);

		setContentView(R.layout.splash_screen);		
		flipper = (ViewFlipper)findViewById(R.id.flipper);
		flipper.setDisplayedChild(SCREEN_WELCOME);
		
	}
	
	/**
	 * An existing active session is reused unless it is missing or closed. In that case a new one
	 * is built with the application id from the manifest metadata and made active.
	 * signInWithFacebook calls this again, so a session closed by a failed login is replaced.
	 */
	private void setupFacebookSession() {
		  
		  String appId = Utility.getMetadataApplicationId(this.getBaseContext());

		  if (Session.getActiveSession() == null || Session.getActiveSession().getState().isClosed()) {
			    Session session = new Session.Builder(this.getBaseContext()).setApplicationId(appId).build();
			    Session.setActiveSession(session);
		  }
	}


	private void gotoMainActivity() {

        // Every call counts as a try, including the retries made from the callback below.
        signInTries++;
		
		flipper.setDisplayedChild(SCREEN_OUT);
		Request.executeMeRequestAsync(Session.getActiveSession(),new Request.GraphUserCallback() {

			@Override
			public void onCompleted(GraphUser user, Response response) {
				if (user != null) {
					CachedData.getInstance().setUser(user);
					pDialog.dismiss();
					Intent intent = new Intent(SplashActivity.this, MainActivity.class);
					startActivity(intent);
					finish();
				}
				else {
                    // Because the count rises before each request, failures at tries 1 to 4 retry
                    // and a failure at try 5 gives up, so at most five requests are made per
                    // sign-in.
                    if (signInTries < 5) {
                        // let's try again
                        gotoMainActivity();
                    }
                    else {
                        // some error
                        flipper.setDisplayedChild(SCREEN_WELCOME);
                        pDialog.dismiss();
                        // Reset so a later login starts with five fresh tries.
                        signInTries = 0;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // no Facebook user could be fetched
                                alertDialogManager.showAlertDialog(SplashActivity.this,
                                        "Error", "Couldn't login at this time. Please try again later.", false);

                            }
                        });
                    }
				}
			}
			
		});

	}
	
	private void signInWithFacebook() {

		setupFacebookSession();
		
		// Only a session that is not open needs the login flow; an open one goes straight to
		// fetching the user.
		if (!Session.getActiveSession().isOpened()) {
			
            pDialog.show();
			Session.OpenRequest op = new Session.OpenRequest(this);
			
			op.setDefaultAudience(SessionDefaultAudience.FRIENDS);
			op.setPermissions(Arrays.asList("email"));
			// Single sign-on through another app is suppressed, so login runs inside the SDK's own
			// dialog.
			op.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
			
			op.setCallback(new Session.StatusCallback() {

				@Override
				public void call(Session session, SessionState state, Exception exception) {

					if (state.isOpened()) {
						gotoMainActivity();
						// Removed once it fires for the open state, so later state changes on the
						// same session don't start another user fetch.
						session.removeCallback(this);
					}
					else if (state.equals(SessionState.CLOSED_LOGIN_FAILED) || state.equals(SessionState.CLOSED)) {
					
						   runOnUiThread(new Runnable() {
							     @Override
							     public void run() {
							            // Errors from dismissing the dialog are ignored so the
							            // alert below still appears.
							            try {
							                   pDialog.dismiss();
							            }
							            catch (Exception ex) {}
							            
											// login failed, tell the user
											alertDialogManager.showAlertDialog(SplashActivity.this,
													"Error", "Couldn't login at this time. Please try again later.", false);

							     }
						   });
					}
					
				}
				
			});
					
			Session.getActiveSession().openForRead(op);
			
		}
		else {
			gotoMainActivity();
		}
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Forwards every result to the active session; without this the login started by
	    // openForRead would not report back to its callback.
	    Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	}
	
	public void login(View view) {
		
		// check for internet connection
		if (!connectionDetector.isConnectingToInternet()) {
			AlertDialogManager alertDialogManager = new AlertDialogManager();
			alertDialogManager.showAlertDialog(this,
					"Internet Connection Error",
					"Please connect to working Internet connection", false);
		} else	
		{

			// very first thing we need to do is confirm age
			String ageChecked = CachedData.getInstance().getPreferences().getString("ageChecked");
			// A missing preference means age was never confirmed, so the confirm-age screen is
			// shown and login waits for confirmAge or cancelAge.
			if (ageChecked == null) {
				flipper.setDisplayedChild(SCREEN_CONFIRM_AGE);
			}
			else 
			{
			
				// check if there's an active Facebook session open
				if (Session.getActiveSession() != null &&
						Session.getActiveSession().isOpened()) {
					// got to main screen
					gotoMainActivity();
				}
				else {
					signInWithFacebook();
				}
			}
		}
	}	
	
	public void confirmAge(View view) {
		// Stored before signing in, so later logins skip the age screen even if this sign-in
		// fails.
		CachedData.getInstance().getPreferences().put("ageChecked","1");
		signInWithFacebook();
	}
	
	public void cancelAge(View view) {
		Intent intent = new Intent(SplashActivity.this, OutroActivity.class);
		startActivity(intent);
		finish();		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
            // clear cached data before leaving
            CachedData.getInstance().clearSpecialFriends();
            // Back clears the special friends and post-action data, then leaves through
            // OutroActivity. Returning true consumes the key so the default back handling does not
            // also run.
            CachedData.getInstance().resetFriendPostActionData();
			Intent intent = new Intent(SplashActivity.this, OutroActivity.class);
			startActivity(intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}	
	

}
