package com.ralverex.scratchguess.logo;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the copyright notice that the main menu's Copyright button opens.
 */
public class CopyrightActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_copyright);
    }
}
