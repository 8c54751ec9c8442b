/*
 * Stands between a caller and LoginActivity: it starts the login screen for a result and, whatever
 * comes back, returns that code as its own result and closes.
 */
package com.briterel.wtsbxw.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * The way in to logging in: opens the login screen and hands its result back to the caller.
 */
public class LoginProxyActivity extends Activity {
    private static final int REQUEST_LOGIN = 1;

    public static void start(Context context) {
        Intent intent = new Intent(context, LoginProxyActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a first creation; after a recreate the login screen is already open, and its
        // result still arrives here.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_LOGIN);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code is passed through, and only the result code goes back; the login
        // screen's data is dropped.
        setResult(resultCode);
        finish();
    }
}
