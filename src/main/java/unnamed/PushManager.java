/*
 * Sets up push delivery at app start. It creates the notification channels, initializes the cloud
 * push SDK, sets the SDK's log level and small icon, and registers the device. Registration
 * reports back asynchronously, logging the device id on success or the error code and message on
 * failure. The Xiaomi and Huawei channels are then registered on the same application.
 */
package unnamed;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.huawei.HuaWeiRegister;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.register.MiPushRegister;
import com.briterel.wtsbxw.R;
import com.briterel.wtsbxw.WtsApp;

public class PushManager {

    public static void init(Application app) {
        createDefaultChannels(app);
        PushServiceFactory.init(app);
        setupLogLevel();
        CloudPushService cloudPushService = getCloudPushService();
        cloudPushService.setNotificationSmallIcon(R.mipmap.app_push_icon);
        cloudPushService.register(app, new CommonCallback() {
            @Override
            public void onSuccess(String s) {
                Log.e("PushManager", "init cloud channel success " + getDeviceId());
            }

            @Override
            public void onFailed(String errorcode, String errorMessage) {
                Log.e("PushManager", "init cloudchannel failed -- errorcode:" + errorcode + " -- errorMessage:" + errorMessage);
            }
        });
        //小米通道
        //小米平台上获取的appId
        String mi_appId = "YOUR_MI_APP_ID";
        //小米平台上获取的appKey
        String mi_appKey = "YOUR_MI_APP_KEY";
        MiPushRegister.register(app, mi_appId, mi_appKey);
        HuaWeiRegister.register(app);

    }

    /**
     * Notification channels exist only from API 26, so older devices skip this step. "push" uses
     * default importance and "download" uses low importance.
     */
    private static void createDefaultChannels(Context appContext) {
        if (Build.VERSION.SDK_INT >= 26) {
            createNotificationChannel(appContext, "push", "推送通知", NotificationManager.IMPORTANCE_DEFAULT);
            createNotificationChannel(appContext, "download", "下载通知", NotificationManager.IMPORTANCE_LOW);
        }
    }

    /**
     * Passing an id that already exists does not create a second channel, so this can run on every
     * start.
     */
    private static void createNotificationChannel(Context context, String channelId, String channelName, int importance) {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
    }
    private static CloudPushService getCloudPushService() {
        return PushServiceFactory.getCloudPushService();
    }

    private static void setupLogLevel() {
        // 1 when the app is debuggable and -1 otherwise, passed unchanged to the SDK's
        // setLogLevel.
        int logLevel = WtsApp.getInstance().isDebuggable() ? 1 : -1;
        getCloudPushService().setLogLevel(logLevel);
    }

    /**
     * Returns the push SDK's id for this device, the same value logged after successful
     * registration.
     */
    public static String getDeviceId() {
        return getCloudPushService().getDeviceId();
    }

}
