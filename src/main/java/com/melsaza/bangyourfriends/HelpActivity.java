/*
 * Shows the help screen layout and has no other behavior.
 */
package com.melsaza.bangyourfriends;

import android.os.Bundle;

import org.holoeverywhere.app.Activity;

public class HelpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_screen);
    }
}
