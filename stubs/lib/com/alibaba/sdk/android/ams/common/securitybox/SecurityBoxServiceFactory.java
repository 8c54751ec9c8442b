// Stand-in for Aliyun's security box (the push SDK is not served by any registry): the app key
// and the push device id of this install.
package com.alibaba.sdk.android.ams.common.securitybox;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

/**
 * getAppKey is a fixed value here, where the SDK returns the app key configured for the app.
 */
public class SecurityBoxServiceFactory {

    public static SecurityBoxService getSecurityBoxService() {
        return new SecurityBoxService() {
            @Override
            public String getAppKey() {
                return "local";
            }

            @Override
            public String getMpsDeviceId() {
                return PushServiceFactory.getCloudPushService().getDeviceId();
            }
        };
    }
}
