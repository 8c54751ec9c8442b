/*
 * Sends the user to the right screen when this activity opens, and never keeps it on screen. With
 * no saved user it opens the consultant list. With a saved user that has an empty id, it shows a
 * toast asking for a phone binding and opens BindPhoneActivity. Otherwise it shows a loading
 * dialog and requests the current agent. If the agent has a qywxId it opens that agent's detail
 * screen, and if not it opens the consultant list. Every branch ends with finish.
 */
package com.briterel.wtsbxw.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.briterel.wtsbxw.R;
import com.briterel.wtsbxw.entry.Agent;
import com.briterel.wtsbxw.entry.User;

import unnamed.ApiClient;
import unnamed.ApiTransformer;
import unnamed.BaseObserver;
import unnamed.LoadingView;
import unnamed.UserSession;

public class CheckAgentActivity extends AppCompatActivity {
    /**
     * Holds the subscription returned by subscribeWith for the current-agent request.
     */
    private BaseObserver agentDisposable;
    private LoadingView loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The return after finish keeps the rest of onCreate from running for a user who has not
        // logged in.
        if (!UserSession.getInstance().hasSavedUser(this)) {
            Intent newIntent = new Intent(this, ChooseConsultantActivity.class);
            startActivity(newIntent);
            finish();
            return;
        }

        User user = UserSession.getInstance().loadUser();
        // A null user does not match this test, so it falls through to the agent request in the
        // else branch.
        if (user != null && TextUtils.isEmpty(user.getData().getId())) {
            //需要先绑定
            Toast.makeText(this, "当前账号需先绑定手机号", Toast.LENGTH_SHORT).show();
            Intent mIntent = new Intent(this, BindPhoneActivity.class);
            startActivity(mIntent);
            finish();
        } else {
            loadingDialog = new LoadingView(this);
            loadingDialog.show(getString(R.string.loading));
            agentDisposable = ApiClient.getService().currAgent()
                    .compose(ApiTransformer.applySchedulers())
                    .subscribeWith(new BaseObserver<Agent.Person>() {
                        @Override
                        public void onSuccess(Agent.Person person) {
                            // The response can arrive after the activity is finishing or
                            // destroyed. In that case the callback does nothing: it opens no
                            // screen and leaves the dialog alone, and onDestroy has already
                            // dismissed that dialog.
                            if (isFinishing() || isDestroyed()) return;
                            dismissLoading();
                            // Only an agent with a non-empty qywxId counts as already chosen. A
                            // null person and a blank id both lead to the consultant list.
                            if (person != null && !TextUtils.isEmpty(person.qywxId)) {
                                ChooseConsultantDetailActivity.startWithPerson(CheckAgentActivity.this, person);
                            } else {
                                startActivity(new Intent(CheckAgentActivity.this, ChooseConsultantActivity.class));
                            }
                            finish();
                        }

                        @Override
                        public void onFailure(String msg) {
                            // The base handling runs first. The destroyed check still applies
                            // before the toast is shown and the activity finishes.
                            super.onFailure(msg);
                            if (isFinishing() || isDestroyed()) return;
                            dismissLoading();
                            Toast.makeText(CheckAgentActivity.this, msg, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog when the activity is destroyed before a response arrives, so the
        // dialog is not left attached to a dead window.
        dismissLoading();
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
