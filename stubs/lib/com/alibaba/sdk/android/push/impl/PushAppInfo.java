// Stand-in for Aliyun push's app settings (the push SDK is not served by any registry; its own
// class is obfuscated, so this one has a plain name): no do-not-disturb window is set here.
package com.alibaba.sdk.android.push.impl;

public class PushAppInfo {
    private static final PushAppInfo INSTANCE = new PushAppInfo();

    public static PushAppInfo getInstance() {
        return INSTANCE;
    }

    public boolean isInDoNotDisturbTime() {
        return false;
    }
}
