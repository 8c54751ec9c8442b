// Stand-in for Aliyun push's PushServiceFactory (the push SDK is not served by any registry).
// There is no push channel here: the device id is made and kept locally, registration always
// succeeds, and no message ever arrives.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

public class PushServiceFactory {
    private static LocalPushService service;

    public static void init(Context context) {
        service = new LocalPushService(context.getApplicationContext());
    }

    public static CloudPushService getCloudPushService() {
        return service;
    }

    static final class LocalPushService implements CloudPushService {
        private final Context context;
        private int smallIcon;
        private int logLevel;

        LocalPushService(Context context) {
            this.context = context;
        }

        @Override
        public void register(Context context, CommonCallback callback) {
            callback.onSuccess(getDeviceId());
        }

        @Override
        public void setNotificationSmallIcon(int iconId) {
            // The icon is stored but never read here, while the SDK uses it on the notifications
            // it posts.
            smallIcon = iconId;
        }

        @Override
        public String getDeviceId() {
            SharedPreferences store = context.getSharedPreferences("push_device", Context.MODE_PRIVATE);
            String id = store.getString("device_id", null);
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "");
                store.edit().putString("device_id", id).apply();
            }
            return id;
        }

        @Override
        public void setLogLevel(int logLevel) {
            // The level is stored only; in the SDK it sets how much the push service logs.
            this.logLevel = logLevel;
        }
    }
}
