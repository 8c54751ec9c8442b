// Stand-in for Aliyun's security box (the push SDK is not served by any registry).
package com.alibaba.sdk.android.ams.common.securitybox;

public interface SecurityBoxService {
    String getAppKey();

    String getMpsDeviceId();
}
