/*
 * Passes the intent's userName, path and type extras to WeChatSdkHelper.launchMiniProgram, with
 * type 0 when it is absent. It sets no content and finishes inside onCreate.
 */
package com.briterel.wtsbxw.ui.activities;

import android.app.Activity;
import android.os.Bundle;

import unnamed.WeChatSdkHelper;

/**
 * The deep link xcx: opens the WeChat mini program it names (extras userName, path, type).
 */
public class OpenProxyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeChatSdkHelper.launchMiniProgram(this, getIntent().getStringExtra("userName"),
                getIntent().getStringExtra("path"), getIntent().getIntExtra("type", 0), null);
        finish();
    }
}
