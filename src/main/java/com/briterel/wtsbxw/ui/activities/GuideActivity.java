/*
 * Only defers to BaseActivity's onCreate and adds no behavior of its own.
 */
package com.briterel.wtsbxw.ui.activities;

import android.os.Bundle;

import com.briterel.wtsbxw.ui.BaseActivity;

public class GuideActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
