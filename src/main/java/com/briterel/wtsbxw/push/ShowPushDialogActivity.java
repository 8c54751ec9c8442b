/*
 * Shows one push dialog built from the title, content and single_push extras, as started by
 * PushDialogReceiver. The OK button dismisses the dialog, any dismissal finishes the activity, and
 * finish turns off the exit animation, so the activity lasts only as long as the dialog.
 */
package com.briterel.wtsbxw.push;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.briterel.wtsbxw.R;

import unnamed.ClickableDialog;
import unnamed.Analytics;

public class ShowPushDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String title = getIntent().getStringExtra("title");
        String content = getIntent().getStringExtra("content");

        String single_push = getIntent().getStringExtra("single_push");

        showPushDialog(title, content, single_push);
    }

    private void showPushDialog(String title, String content, String single_push) {
        ClickableDialog.Builder builder = new ClickableDialog.Builder(this);
        builder.setTitle(title).setMessage(content);
        builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> dismissDialog(dialog, which));
        builder.setPositiveButtonStyle(R.drawable.push_btn_shap, R.color.white);
        ClickableDialog dialog = builder.create();
        dialog.setOnDismissListener(dialog1 -> onDialogDismissed(dialog1));
        dialog.show();

        // Only the exact strings "true" and "false" are tracked; a missing single_push, as left by
        // a failed content parse, records nothing.
        if (TextUtils.equals(single_push, "true")) {//true-单独消息 false-活动消息
            Analytics.track(25, "", String.format("浏览了[%s]消息", title));
        } else if (TextUtils.equals(single_push, "false")) {
            Analytics.track(26, "", String.format("浏览了[%s]活动消息", title));

        }
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Finishing on dismissal rather than only on OK also closes the activity when the dialog is
     * closed any other way.
     */
    private void onDialogDismissed(DialogInterface dialog) {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0, 0 removes the close animation.
        overridePendingTransition(0, 0);
    }
}
