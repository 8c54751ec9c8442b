// Stand-in for Aliyun push's MessageReceiver (the push SDK is not served by any registry): it hands
// the SDK's broadcasts to the app's hooks. Nothing here sends them; the app's tests do.
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.Map;

public class MessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE = "com.alibaba.sdk.android.push.RECEIVE";
    public static final String ACTION_NOTIFICATION_OPENED = "com.alibaba.push2.action.NOTIFICATION_OPENED";
    public static final String ACTION_NOTIFICATION_REMOVED = "com.alibaba.push2.action.NOTIFICATION_REMOVED";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_RECEIVE.equals(action)) {
            // A RECEIVE broadcast reaches only onHandleCall here, which does nothing unless
            // overridden, so onMessage and onNotification are never called from this class; the
            // SDK's receiver calls them itself for the messages it receives.
            onHandleCall(context, intent);
        } else if (ACTION_NOTIFICATION_OPENED.equals(action)) {
            onNotificationClickedWithNoAction(context, intent.getStringExtra("title"),
                    intent.getStringExtra("summary"), intent.getStringExtra("extData"));
        } else if (ACTION_NOTIFICATION_REMOVED.equals(action)) {
            onNotificationRemoved(context, intent.getStringExtra("id"));
        }
    }

    public void onHandleCall(Context context, Intent intent) {
    }

    public void onMessage(Context context, CPushMessage message) {
    }

    public void onNotification(Context context, String title, String summary, Map<String, String> extras) {
    }

    public void onNotificationOpened(Context context, String title, String summary, String extras) {
    }

    public void onNotificationClickedWithNoAction(Context context, String title, String summary, String extras) {
    }

    public void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extras,
                                            int openType, String openActivity, String openUrl) {
    }

    public void onNotificationRemoved(Context context, String messageId) {
    }
}
