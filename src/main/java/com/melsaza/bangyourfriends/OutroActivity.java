/*
 * Shows the outro_screen layout and does nothing else. The tests show it opening when the user
 * leaves with the back key or by refusing the age question.
 */
package com.melsaza.bangyourfriends;

import android.os.Bundle;

import org.holoeverywhere.app.Activity;

public class OutroActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.outro_screen);
    }
}
