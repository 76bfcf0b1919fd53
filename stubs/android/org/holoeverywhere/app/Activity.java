/*
 * Stand-in for HoloEverywhere's org.holoeverywhere.app.Activity, which is not served in a usable
 * form: ActionBarSherlock's SherlockFragmentActivity gives the same menu callbacks and fragments.
 */
package org.holoeverywhere.app;

import com.actionbarsherlock.app.SherlockFragmentActivity;

public class Activity extends SherlockFragmentActivity {
}
