/*
 * Wraps the static entry points of the cloud push service for registration, account binding and
 * alias management. registerCloudPushService initializes the factory, sets the small icon,
 * registers the device and adds two auxiliary channels. It is the only place in this class that
 * calls PushServiceFactory.init, so the other methods, which fetch the service from the factory
 * again on each call, rely on it having run. Account and alias calls are asynchronous, and their
 * results arrive through CommonCallback. unBindAccount chains three steps: unbind, then list the
 * aliases, then remove each one through removeAlias.
 */
package com.briterel.wtsbxw.push;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.register.HuaWeiRegister;
import com.alibaba.sdk.android.push.register.MiPushRegister;
import com.briterel.wtsbxw.R;

/**
 * 推送服务的注册、账号绑定与别名管理
 */
public class PushManager {
    private static final String TAG = PushManager.class.getSimpleName();

    public static void registerCloudPushService(Context context) {
        // init receives the context before getCloudPushService is called here; none of the other
        // helpers in this class call init themselves.
        PushServiceFactory.init(context);
        // SDK开始工作
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        pushService.setNotificationSmallIcon(R.drawable.app_small_icon);

        // 注册Push服务
        pushService.register(context, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                Log.e("receiver", "init cloudchannel success" + getDeviceId());
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.e("receiver", "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
            }
        });
        // Both auxiliary registrations are issued straight after register is called, without
        // waiting for its callback.
        MiPushRegister.register(context, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY"); // 初始化小米辅助推送
        HuaWeiRegister.register(context); // 接入华为辅助推送
    }


    /**
     * Fetches the service from the factory on every call instead of caching it, so each helper
     * sees whatever instance the factory holds after init.
     */
    private static CloudPushService getPushServiceFactory() {
        return PushServiceFactory.getCloudPushService();
    }


    /**
     * 获取设备ID
     *
     * @return 生成的deviceId
     */
    public static String getDeviceId() {
        String deviceId = getPushServiceFactory().getDeviceId();
        return deviceId;
    }

    /**
     * 绑定账号
     *
     * @param userAccount 用户对应的ID账号
     */
    public static void bindAccount(final String userAccount) {
        // Success is ignored and only failure is logged, so callers get no signal of the outcome.
        getPushServiceFactory().bindAccount(userAccount, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.e("receiver", "bindAccount failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
            }
        });
    }


    /**
     * 解绑账号
     */
    public static void unBindAccount() {
        final CloudPushService cloudPushService = getPushServiceFactory();
        // On unbind success the aliases are listed and then removed. A failure at the unbind step
        // is logged and stops the chain, while a failure at the listing step is ignored without a
        // log.
        cloudPushService.unbindAccount(new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                //解绑成功 删除之前关联Alias别名
                cloudPushService.listAliases(new CommonCallback() {
                    @Override
                    public void onSuccess(String response) {
                        // listAliases answers with a comma-separated string; a null or empty
                        // answer means there is nothing to remove.
                        if (response == null || response.isEmpty()) {
                            return;
                        }
                        // The split is on commas only, so surrounding whitespace is kept: "a, b"
                        // yields the aliases "a" and " b".
                        String[] aliasAry = response.split(",");
                        if (aliasAry == null || aliasAry.length == 0) {
                            return;
                        }
                        //删除所有的Alias别名
                        for (String alias : aliasAry) {
                            // Each removal passes a null callback, so removeAlias forwards nothing
                            // and a failed removal goes unreported.
                            removeAlias(alias, null);
                        }
                    }

                    @Override
                    public void onFailed(String errorCode, String errorMessage) {
                    }
                });
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.e("receiver", "bindAccount failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
            }
        });
    }


    /**
     * 添加别名
     *
     * @param alias          别名
     * @param commonCallback 回调
     */
    public static void addAlias(String alias, final CommonCallback commonCallback) {
        // The inner callback lets commonCallback be null; results are forwarded only when a
        // callback was given.
        getPushServiceFactory().addAlias(alias, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                if (commonCallback != null)
                    commonCallback.onSuccess(response);
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                if (commonCallback != null)
                    commonCallback.onFailed(errorCode, errorMessage);
            }
        });
    }

    /**
     * 删除别名
     *
     * @param alias          别名
     * @param commonCallback 回调
     */
    public static void removeAlias(String alias, final CommonCallback commonCallback) {
        // Uses the same forwarding pattern as addAlias; unBindAccount relies on the null-callback
        // case.
        getPushServiceFactory().removeAlias(alias, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                if (commonCallback != null)
                    commonCallback.onSuccess(response);
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                if (commonCallback != null)
                    commonCallback.onFailed(errorCode, errorMessage);
            }
        });
    }
}
