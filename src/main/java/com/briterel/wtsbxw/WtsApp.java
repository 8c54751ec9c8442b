/*
 * Application entry point that sets up app-wide services and tracks activities. attachBaseContext
 * runs first: it installs MultiDex and stops the runtime's finalizer watchdog. onCreate then
 * publishes the singleton and starts these in order: the foreground observer, push, crash
 * reporting, the user service, strict mode (debug builds only), the file downloader and the module
 * initializer. Each created activity is pushed onto ActivityStack and popped when destroyed. The
 * two login screens each get a WXLoginBroadcastReceiver, kept in a map keyed by simple class name.
 * The memory callbacks clear or trim Glide's caches.
 */
package com.briterel.wtsbxw;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.StrictMode;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDex;

import com.bumptech.glide.Glide;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.mobile.auth.gatewayauth.LoginAuthActivity;
import com.tencent.bugly.crashreport.CrashReport;
import com.briterel.wtsbxw.services.ForegroundObserver;
import com.briterel.wtsbxw.services.UserService;
import com.briterel.wtsbxw.ui.activities.LoginActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import unnamed.ActivityStack;
import unnamed.ModuleInitializer;
import unnamed.PushManager;
import unnamed.WeChatSdkHelper;

public class WtsApp extends Application implements Application.ActivityLifecycleCallbacks{

    /**
     * 唯一實例
     */
    private static WtsApp instance;

    /**
     * 取得唯一實例
     * @return 實例
     */
    public static WtsApp getInstance() {
        // Null until onCreate runs, so a call made from attachBaseContext returns null.
        return instance;
    }

    /**
     * 建立時回呼此方法
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any other initialisation, so helpers started below can already reach
        // getInstance.
        instance = this;
        // Activity callbacks only start once onCreate returns, so wxLoginReceivers, assigned at
        // the end of this method, exists before the first onActivityCreated.
        registerActivityLifecycleCallbacks(this);
        //初始化前景背景管理器
        ForegroundObserver.getInstance().attach(this);
        //初始化推送
        PushManager.init(this);
        //初始化Bugly
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);
        //註冊用戶服務
        userService = new UserService();
        userService.register(this);
        //設置嚴格模式,主要測試執行緒IO及方法阻塞
        configureStrictMode();

        // Connect and read timeouts are each 15000 ms, i.e. 15 seconds.
        FileDownloader.setupOnApplicationOnCreate(this)//初始化FileDownloader
                .connectionCreator(new FileDownloadUrlConnection.Creator(new FileDownloadUrlConnection.Configuration().connectTimeout(15000).readTimeout(15000)))
                .commit();
        ModuleInitializer.init(this, this);
        // Keyed by activity simple name, so each login screen class holds at most one receiver at
        // a time.
        wxLoginReceivers = new HashMap<String, WeChatSdkHelper.WXLoginBroadcastReceiver>();

    }
    /**
     * 用戶服務
     */
    private UserService userService;

    /**
     * 微信登入廣播接收器
     */
    private Map<String, WeChatSdkHelper.WXLoginBroadcastReceiver> wxLoginReceivers;
    /**
     * 基礎Context初始化
     * @param base Context
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // A RuntimeException from MultiDex.install is only printed, and startup continues without
        // it.
        try {
            //多重linker
            MultiDex.install(base);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        //停止終結器看門狗
        stopFinalizerWatchdog();
    }

    /**
     * 停止終結器看門狗
     */
    public static void stopFinalizerWatchdog() {
        try {
            // Reflection into runtime internals: stop is declared on the superclass, and INSTANCE
            // is a static field, so it is read with a null receiver. Any Throwable, such as the
            // class being absent on a given runtime, is printed and ignored.
            Class clazz = Class.forName("java.lang.Daemons$FinalizerWatchdogDaemon");
            Method concreteMethod = clazz.getSuperclass().getDeclaredMethod("stop");
            concreteMethod.setAccessible(true);
            Field field = clazz.getDeclaredField("INSTANCE");
            field.setAccessible(true);
            concreteMethod.invoke(field.get(null));
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * 設置嚴格模式
     */
    public void configureStrictMode()
    {
        // Non-debuggable builds leave the default policies untouched.
        if (isDebuggable()) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectDiskReads()
                    .detectDiskWrites()
                    .detectNetwork()
                    .penaltyLog()
                    .build());
            // penaltyLog only logs violations; neither policy ends the process.
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectAll()
                    .penaltyLog()
                    .build());
        }
    }
    /**
     * 是否允許除錯
     * @return 是否允許除錯
     */
    public boolean isDebuggable() {
        String packageName   = this.getPackageName();
        PackageManager pm = this.getPackageManager();
        try {
            ApplicationInfo ai;
            synchronized(this) {
                ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            }
            return 0 != (ai.flags & ApplicationInfo.FLAG_DEBUGGABLE);
        } catch (PackageManager.NameNotFoundException e) {
            // If the own package cannot be found, the build counts as debuggable, so strict mode
            // is switched on.
            return true; //假如當前程式沒有找到,默認為允許除錯
        }
    }


    /**
     * 界面創建時回呼此方法
     * @param activity 當前 activity
     * @param savedInstanceState 保存狀態
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        // Every activity is pushed here, whatever its type, and popped again in
        // onActivityDestroyed.
        ActivityStack.getInstance().push(activity);
        String activityName = activity.getClass().getSimpleName();
        // Matching is by simple name only, so any class whose simple name equals one of these two
        // also matches.
        if(activityName.equals(LoginAuthActivity.class.getSimpleName()) || activityName.equals(LoginActivity.class.getSimpleName()) ) {
            // A receiver left from an earlier instance of the same screen is unregistered and
            // dropped first, so only the newest instance receives the auth result.
            WeChatSdkHelper.WXLoginBroadcastReceiver oldWxLoginReceiver = wxLoginReceivers.get(activityName);
            if(oldWxLoginReceiver != null)
            {
                LocalBroadcastManager.getInstance(activity).unregisterReceiver(oldWxLoginReceiver);
                wxLoginReceivers.remove(activityName);
            }
            //註冊微信授權登入廣播接收器
            final WeChatSdkHelper weChatSdkHelper = new WeChatSdkHelper();
            // Inner-class receiver bound to a fresh helper and holding the created activity.
            WeChatSdkHelper.WXLoginBroadcastReceiver wxLoginReceiver = weChatSdkHelper.new WXLoginBroadcastReceiver(activity);
            wxLoginReceivers.put(activityName,wxLoginReceiver);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.briterel.wtsbxw.WX_AUTH_RESULT_ACTION");
            // LocalBroadcastManager delivers only broadcasts sent inside this process.
            LocalBroadcastManager.getInstance(activity).registerReceiver(wxLoginReceiver,intentFilter);
        }
    }
    /**
     * 界面啟動時回呼此方法
     * @param activity 當前 activity
     */
    @Override
    public void onActivityStarted(Activity activity) {

    }

    /**
     * 界面彈出前台時回呼此方法
     * @param activity 當前 activity
     */
    @Override
    public void onActivityResumed(Activity activity) {
    }

    /**
     * 界面彈出背景時回呼此方法
     * @param activity 當前 activity
     */
    @Override
    public void onActivityPaused(Activity activity) {
    }

    /**
     * 界面終止時回呼此方法
     * @param activity 當前 activity
     */
    @Override
    public void onActivityStopped(Activity activity) {

    }

    /**
     * 保存狀態時回呼此方法
     * @param activity 當前 activity
     * @param outState 輸出
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    /**
     * 界面銷毀時回呼此方法
     * @param activity 當前 activity
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        String activityName = activity.getClass().getSimpleName();
        if(activityName.equals(LoginAuthActivity.class.getSimpleName()) || activityName.equals(LoginActivity.class.getSimpleName()) ) {
            // The receiver is unregistered, but its map entry stays until the next creation of the
            // same screen replaces it.
            WeChatSdkHelper.WXLoginBroadcastReceiver oldWxLoginReceiver = wxLoginReceivers.get(activityName);
            if(oldWxLoginReceiver != null)
            {
                LocalBroadcastManager.getInstance(activity).unregisterReceiver(oldWxLoginReceiver);
            }
        }
        // Popped after the receiver is handled, so the stack still holds the activity during that
        // step.
        ActivityStack.getInstance().pop(activity);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Glide.get(this).clearMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        // When the UI is hidden, the whole Glide memory cache is cleared. trimMemory then runs for
        // every level, so Glide can shrink further according to the level.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            Glide.get(this).clearMemory();
        }

        Glide.get(this).trimMemory(level);
    }
}
