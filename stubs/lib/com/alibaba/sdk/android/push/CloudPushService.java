// Stand-in for Aliyun push's CloudPushService (the push SDK is not served by any registry).
package com.alibaba.sdk.android.push;

import android.content.Context;

public interface CloudPushService {
    void register(Context context, CommonCallback callback);

    void setNotificationSmallIcon(int iconId);

    String getDeviceId();

    void setLogLevel(int logLevel);
}
