// Stand-in for Aliyun push's message parser (the push SDK is not served by any registry; its own
// class is obfuscated, so this one has a plain name): turns a message's fields into a
// notification or a pass-through message.
package com.alibaba.sdk.android.push.notification;

import android.content.Context;

import com.alibaba.sdk.android.push.common.util.JSONUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class PushMessageParser {

    public static PushNotification parseNotification(Context context, Map<String, String> data, String appKey, String messageId) {
        PushNotification notification = new PushNotification();
        notification.messageId = messageId;
        notification.title = data.get("title");
        notification.summary = data.get("summary");
        notification.openType = parseInt(data.get("open_type"));
        notification.openActivity = data.get("open_activity");
        notification.openUrl = data.get("open_url");
        notification.showInForeground = "true".equals(data.get("show_in_foreground"));
        if (data.get("notification_channel") != null) {
            notification.channel = data.get("notification_channel");
        }
        notification.extraMap = new HashMap<>();
        try {
            if (data.get("ext") != null) {
                notification.extraMap = JSONUtils.toMap(new JSONObject(data.get("ext")));
            }
        } catch (Exception ignored) {
        }
        return notification;
    }

    public static CPushMessage parseMessage(Map<String, String> data, String appKey, String messageId) {
        return new CPushMessage(messageId, appKey, data.get("title"), data.get("content"), data.get("trace_info"));
    }

    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return 0;
        }
    }
}
