/*
 * Launch target of push clicks that sets no layout. It pops itself from ActivityStack, passes the
 * Action extra to AppRouter with itself as context, and finishes at once.
 */
package com.briterel.wtsbxw.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import unnamed.ActivityStack;
import unnamed.AppRouter;

public class ActionProxyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityStack.getInstance().pop(this);
        String action = getIntent().getStringExtra("Action");
        AppRouter.getInstance().route(this, action);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
}
