// Stand-in for Aliyun push's notification model (the push SDK is not served by any registry;
// its own class is obfuscated, so this one has a plain name): what a notification message shows.
package com.alibaba.sdk.android.push.notification;

import java.util.Map;

public class PushNotification {
    String title;
    String summary;
    Map<String, String> extraMap;
    int openType;
    String openActivity;
    String openUrl;
    boolean showInForeground;
    int remind = 1;
    int vibrate = 1;
    String channel = "push";
    String messageId;

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public Map<String, String> getExtraMap() {
        return extraMap;
    }

    public int getOpenType() {
        return openType;
    }

    public String getOpenActivity() {
        return openActivity;
    }

    public String getOpenUrl() {
        return openUrl;
    }

    public boolean isShowInForeground() {
        return showInForeground;
    }

    public String getChannel() {
        return channel;
    }

    public String getMessageId() {
        return messageId;
    }

    public int getRemind() {
        return remind;
    }

    public void setRemind(int remind) {
        this.remind = remind;
    }

    public int getVibrate() {
        return vibrate;
    }

    public void setVibrate(int vibrate) {
        this.vibrate = vibrate;
    }
}
