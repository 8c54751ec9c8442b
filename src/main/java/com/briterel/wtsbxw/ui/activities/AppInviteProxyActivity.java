/*
 * Gates the invite page behind login. With a saved user it opens AppInviteActivity and finishes at
 * once; otherwise it starts the login flow and waits for either an activity result or a
 * LoginEvent. Whichever arrives first decides whether to open the invite page and then finishes
 * this activity, and the other one returns early because isFinishing is then true.
 */
package com.briterel.wtsbxw.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.briterel.wtsbxw.entry.event.LoginEvent;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import unnamed.UserSession;

/**
 * APP邀请代理Activity
 * 用于处理用户登录验证，然后跳转到APP邀请页面
 */
public class AppInviteProxyActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 检查用户是否已登录
        if (!UserSession.getInstance().hasSavedUser(this)) {
            // 未登录，跳转到登录代理页面
            LoginProxyActivity.start(this);
            // 注册事件总线监听登录事件
            if (!EventBus.getDefault().isRegistered(this)) {
                // EventBus throws if the same subscriber registers twice, hence the isRegistered
                // guard; registration happens only in this branch, so a start with a saved user
                // never subscribes.
                EventBus.getDefault().register(this);
            }
        } else {
            // 已登录，直接跳转到APP邀请页面
            startActivity(new Intent(AppInviteProxyActivity.this, AppInviteActivity.class));
            finish();
        }
    }

    /**
     * 处理Activity返回结果
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        返回的数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 检查Activity是否已销毁或正在销毁
        if (isDestroyed() || isFinishing()) {
            return;
        }
        // 如果登录成功，跳转到APP邀请页面
        if (resultCode == Activity.RESULT_OK) {
            // Only RESULT_OK opens the invite page; any other result, such as a cancel, just
            // closes this activity.
            startActivity(new Intent(AppInviteProxyActivity.this, AppInviteActivity.class));
        }
        // 结束当前Activity
        finish();
        // 取消页面切换动画
        overridePendingTransition(0, 0);
    }

    /**
     * 处理登录成功事件
     *
     * @param loginEvent 登录事件对象
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginSuccess(LoginEvent loginEvent) {
        // 检查Activity是否已销毁或正在销毁
        if (isDestroyed() || isFinishing()) {
            return;
        }
        // 如果登录成功，跳转到APP邀请页面
        if (loginEvent.isLogin) {
            // A LoginEvent with isLogin false also closes this activity without opening the invite
            // page.
            startActivity(new Intent(AppInviteProxyActivity.this, AppInviteActivity.class));
        }
        // 结束当前Activity
        finish();
        // 取消页面切换动画
        overridePendingTransition(0, 0);
    }

    /**
     * Activity销毁回调
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // 取消注册事件总线
        if (EventBus.getDefault().isRegistered(this)) {
            // Unregistering only when registered covers the saved-user path, which never
            // subscribed.
            EventBus.getDefault().unregister(this);
        }
    }
}
