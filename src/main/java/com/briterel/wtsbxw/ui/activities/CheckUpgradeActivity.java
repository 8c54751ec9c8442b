/*
 * Closes itself at once in onCreate, so starting it shows nothing.
 */
package com.briterel.wtsbxw.ui.activities;

import android.app.Activity;
import android.os.Bundle;

public class CheckUpgradeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
