// Stand-in for Aliyun mobile analytics (MAN), which no registry serves: events are only logged.
package com.alibaba.sdk.android.man;

public class MANServiceProvider {
    private static final MANService SERVICE = new MANService();

    public static MANService getService() {
        return SERVICE;
    }
}
