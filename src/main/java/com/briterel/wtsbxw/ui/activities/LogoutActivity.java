/*
 * Logs out at once when asked to skip the prompt; otherwise an ActionDialog asks, and logout
 * happens only on yes. Every way out goes through finishWith, which the dialog's dismissal also
 * reaches, so the done flag keeps a second result from overwriting the first.
 */
package com.briterel.wtsbxw.ui.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.briterel.wtsbxw.R;
import com.briterel.wtsbxw.entry.event.LoginEvent;

import org.greenrobot.eventbus.EventBus;

import unnamed.ActionDialog;
import unnamed.UserSession;

/**
 * Logs the user out: asks first unless "has_tips" is false, then clears the saved user and the
 * cookies, tells the screens, and returns RESULT_OK. The caller's "callbackId" comes back in the
 * result either way.
 */
public class LogoutActivity extends Activity {
    /**
     * Set by the first finishWith; on yes, logout finishes with RESULT_OK before dismiss fires the
     * listener's RESULT_CANCELED, which this flag then drops.
     */
    private boolean done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // has_tips defaults to true, so the question is asked unless a caller passes false.
        if (!getIntent().getBooleanExtra("has_tips", true)) {
            logout();
            return;
        }
        ActionDialog dialog = new ActionDialog.Builder(this)
                .setMessage("确定要退出登录吗?")
                .setYesTextColor(getResources().getColor(R.color.commonColor))
                .setDismissListener(d -> finishWith(RESULT_CANCELED))
                .setActionListener(new ActionDialog.OnActionListener() {
                    @Override
                    public void onYes(Dialog dialog) {
                        logout();
                        dialog.dismiss();
                    }

                    @Override
                    public void onNo(Dialog dialog) {
                        // No only dismisses, and the dismiss listener then returns
                        // RESULT_CANCELED.
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.show();
    }

    private void logout() {
        UserSession.getInstance().clearUser();
        // Subscribers to LoginEvent hear of the logged-out state before this screen closes.
        EventBus.getDefault().post(new LoginEvent(false));
        finishWith(RESULT_OK);
    }

    private void finishWith(int resultCode) {
        if (done) {
            return;
        }
        done = true;
        Intent data = new Intent();
        // The callbackId is returned as it was received, or null if none was passed.
        data.putExtra("callbackId", getIntent().getStringExtra("callbackId"));
        setResult(resultCode, data);
        finish();
        // This screen closes with no animation.
        overridePendingTransition(0, 0);
    }
}
