/*
 * Runs the app's main screen: a bottom bar of five tabs, built from a static list, swaps pages in
 * one container by hiding the old fragment and showing or adding the new one. currentIndex holds
 * the shown tab, and updateTabSelection restyles the old and new tab, so it runs before
 * currentIndex changes. After the layout is set, one-shot idle handlers check for an app update,
 * which may open an UpdateDialog, and load page info, web resource version and splash ad data into
 * CacheManager. Once the dialog reports pending, a connectivity receiver resumes or cancels its
 * download as the network changes.
 */
package com.briterel.wtsbxw.ui.activities;

import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.man.MANServiceProvider;
import com.briterel.wtsbxw.R;
import com.briterel.wtsbxw.entry.BottomItem;
import com.briterel.wtsbxw.entry.JsVersion;
import com.briterel.wtsbxw.entry.SplashAd;
import com.briterel.wtsbxw.entry.UserCenter;
import com.briterel.wtsbxw.entry.WtsAppVersion;
import com.briterel.wtsbxw.entry.http.AppInfo;
import com.briterel.wtsbxw.ui.BaseActivity;
import com.briterel.wtsbxw.ui.BaseFragment;
import com.briterel.wtsbxw.ui.fragments.find.FindFragment;
import com.briterel.wtsbxw.ui.fragments.home.NewHomeFragment;
import com.briterel.wtsbxw.ui.fragments.product.ProductFragment;
import com.briterel.wtsbxw.ui.fragments.raiders.RaidersFragment;
import com.briterel.wtsbxw.ui.fragments.user.NewUserFragment;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ApiClient;
import unnamed.ApiTransformer;
import unnamed.BaseObserver;
import unnamed.CacheManager;
import unnamed.ImageLoader;
import unnamed.JsonUtils;
import unnamed.OnTabSelectListener;
import unnamed.PageConstants;
import unnamed.RequestBodies;
import unnamed.ScreenUtils;
import unnamed.StatusBarHelper;
import unnamed.StringUtils;
import unnamed.TabSelectEvent;
import unnamed.TimeFormatter;
import unnamed.UpdateDialog;
import unnamed.VersionComparer;
import com.google.gson.Gson;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.bumptech.glide.Glide;

/**
 * Implements ComponentCallbacks2 to trim Glide's memory cache, OnTabSelectListener so tab events
 * can switch pages, and UpdateDialog.PendingListener so the dialog can ask for network monitoring.
 */
public class MainActivity extends BaseActivity implements ComponentCallbacks2, OnTabSelectListener, UpdateDialog.PendingListener {

    /**
     * clickedIndex is written only by onTabClick. currentIndex is the tab whose fragment is
     * visible and whose item is styled selected. It starts at 0 unless getShowingChildIndex gives
     * a non-negative value.
     */
    private int clickedIndex = 0;
    private int currentIndex = 0;
    private LinearLayout bottomLayout;
    /**
     * Static, so it is filled once per process. The order sets both the child order in
     * bottomLayout and the tab index used everywhere. Each title must match a case label in
     * switchFragment, or selecting that tab hides every page and shows none.
     */
    private static ArrayList<BottomItem> bottomItems = new ArrayList<>();
    static {
        bottomItems.add(new BottomItem("首页", R.mipmap.home_selected, R.mipmap.home_unselected));
        bottomItems.add(new BottomItem("产品", R.mipmap.product_selected, R.mipmap.product_unselected));
        bottomItems.add(new BottomItem("发现", R.mipmap.find_selected, R.mipmap.find_unselected));
        bottomItems.add(new BottomItem("攻略", R.mipmap.raiders_selected, R.mipmap.raiders_unselected));
        bottomItems.add(new BottomItem("我的", R.mipmap.user_selected, R.mipmap.user_unselected));
    }

    /**
     * Each stays null until its tab is first shown in this instance. switchFragment refreshes it
     * from the FragmentManager by tag, and hideFragments hides only the non-null ones.
     */
    private NewHomeFragment homeFragment;
    private ProductFragment productFragment;
    private FindFragment findFragment;
    private RaidersFragment raidersFragment;
    private NewUserFragment userFragment;


    /**
     * app 最新版本
     **/
    private WtsAppVersion appVersion;
    /**
     * Created only when checkAppVersion decides to prompt. The receiver, onResume and
     * onActivityResult skip their dialog work while it is null.
     */
    private UpdateDialog updateDialog;
    /**
     * Time of the last back press that only showed the toast. Starting at 0 makes the first press
     * fall outside the 2000 ms window.
     */
    private long lastBackPressTime = 0;
    /**
     * Registered at most once, by onPending, and unregistered in onDestroy.
     */
    private NetReceiver netReceiver;
    /**
     * An inner class, so it reads the activity's current updateDialog. A connected, available
     * Wi-Fi or mobile network calls prepareDownload. A network that is not connected or not
     * available cancels the dialog. Broadcasts without network info are ignored.
     */
    public class NetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (networkInfo != null) {
                    if (NetworkInfo.State.CONNECTED == networkInfo.getState() && networkInfo.isAvailable()) {
                        int networkType = networkInfo.getType();
                        // A connected network of any other type, such as Ethernet, leaves the
                        // dialog untouched.
                        if (networkType == ConnectivityManager.TYPE_WIFI || networkType == ConnectivityManager.TYPE_MOBILE) {
                            if (updateDialog != null) {
                                updateDialog.prepareDownload();
                            }
                        }
                    } else {
                        // 网络断开
                        if (updateDialog != null) {
                            updateDialog.cancel();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        StatusBarHelper.with(this).darkFont(true).fitsSystemWindows(false).init();
        // A negative result keeps the default tab 0.
        int index = getShowingChildIndex();
        if (index >= 0) {
            this.currentIndex = index;
        }
        bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
        for (int i = 0; i < bottomItems.size(); i++) {
            View itemView = View.inflate(this, R.layout.item_home_bottom, null);
            // Width 0 with weight 1 makes the five items share the bar equally. Child i of
            // bottomLayout is tab i, which updateTabSelection relies on.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            params.weight = 1;
            itemView.setLayoutParams(params);
            TextView title = itemView.findViewById(R.id.title);
            ImageView image = itemView.findViewById(R.id.image);
            setTabIcon(image, i, false);
            title.setText(bottomItems.get(i).title);
            // A copy of the loop counter, so the click lambda captures a fixed value.
            final int clickIndex = i;
            itemView.setOnClickListener(view -> onTabClick(clickIndex, view));
            bottomLayout.addView(itemView);
        }
        // Both calls use currentIndex before any click, so updateTabSelection only highlights it
        // and returns early. Passing true makes switchFragment call showChildFragment instead of
        // switchChildFragment.
        updateTabSelection(currentIndex);
        switchFragment(currentIndex, true);
        // Defers the version request until the main queue has no pending messages.
        Looper.myQueue().addIdleHandler(this::checkVersionOnIdle);

        // Checks the launching intent for a forwarded shortcut intent after the tabs are set up.
        handleRouterIntent(getIntent());
    }

    /**
     * Clicking the tab already shown does nothing. Otherwise the bar is restyled while
     * currentIndex still names the old tab; only then is the index committed and the page
     * switched.
     */
    private void onTabClick(int index, View view) {
        clickedIndex = index;
        if (clickedIndex == currentIndex) return; // 正在显示此页
        updateTabSelection(index);
        currentIndex = clickedIndex;
        switchFragment(clickedIndex, false);
    }

    /**
     * IdleHandler callback. Returning false unregisters it, so the version check runs once per
     * onCreate.
     */
    private boolean checkVersionOnIdle() {
        checkAppVersion();
        return false;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Glide.get(this).clearMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // TRIM_MEMORY_UI_HIDDEN empties Glide's memory cache fully. Every level, this one
        // included, is also passed to Glide's own trimMemory.
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            Glide.get(this).clearMemory();
        }
        Glide.get(this).trimMemory(level);
    }

    /**
     * Called by UpdateDialog through PendingListener. The null check keeps repeated calls from
     * registering a second receiver.
     */
    @Override
    public void onPending() {
        if (netReceiver == null) {
            netReceiver = new NetReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(netReceiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onPending. Nothing is unregistered if the dialog never
        // reported pending.
        if (netReceiver != null)
            unregisterReceiver(netReceiver);
    }

    /** 检查版本更新 **/
    private void checkAppVersion() {
        // Sends the installed version and "system" 0 as a JSON body, and adds the subscription to
        // the activity's disposables. Only the first entry of a non-empty result is used.
        Disposable disposable = ApiClient.getService()
                .getAppVersion(RequestBodies.buildJsonBody(buildVersionParams()))
                .compose(ApiTransformer.applySchedulers())
                .subscribeWith(new BaseObserver<ArrayList<WtsAppVersion>>(){

                    @Override
                    public void onSuccess(ArrayList<WtsAppVersion> wtsAppVersions) {
                        super.onSuccess(wtsAppVersions);
                        if (wtsAppVersions != null && wtsAppVersions.size() > 0){
                            appVersion = wtsAppVersions.get(0);
                            if (appVersion != null) {

                                // 低于最低支持版本时强制更新
                                if (VersionComparer.compareVersions(StringUtils.getAppVersion(MainActivity.this), appVersion.getSupportVersion()) == 1){
                                    // Reached when compareVersions returns 1 for the installed
                                    // version against the server's supportVersion. The advice is
                                    // overwritten with "1", so the forced branch below runs
                                    // whatever the server sent.
                                    appVersion.setUpdateAdvise("1");
                                }


                                // Advice "1" shows the dialog on every check, and "0" never shows
                                // it. Any other value shows it at most once per 12 hours; this
                                // includes null, since TextUtils.equals(null, "0") is false.
                                String advise = appVersion.getUpdateAdvise();
                                if (TextUtils.equals(advise, "1")) {
                                    updateDialog = new UpdateDialog(MainActivity.this);
                                    updateDialog.showUpdate(appVersion);
                                    updateDialog.setListener(MainActivity.this);
                                } else if (!TextUtils.equals(advise, "0")) {
                                    // 每 12 小时提示一次
                                    long lastTime = CacheManager.getInstance().getLong("updateDialogTime", 0L);
                                    long now = System.currentTimeMillis();
                                    // The timestamp is saved under "updateDialogTime" before
                                    // showing. Example: the first run reads 0, so any current time
                                    // passes. A check 7 hours later gives 25,200,000 ms, not above
                                    // 43,200,000, and is skipped; one 13 hours later shows the
                                    // dialog again.
                                    if (now - lastTime > 3600L * 1000 * 12) {
                                        CacheManager.getInstance().putLong("updateDialogTime", now);
                                        updateDialog = new UpdateDialog(MainActivity.this);
                                        updateDialog.showUpdate(appVersion);
                                        updateDialog.setListener(MainActivity.this);
                                    }
                                } // end if
                            } // end if
                            appVersion = null;
                        }
                    }
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);

                    }
                });
        addDisposable(disposable);
    }

    private ArrayMap<String, Object> buildVersionParams() {
        ArrayMap<String, Object> params = new ArrayMap<>();
        // "system" carries the number 0, and "version" carries the installed app version string
        // from StringUtils.
        params.put("system", 0);
        params.put("version", StringUtils.getAppVersion(this));
        return params;
    }

    /**
     * Highlights tab index. Unless index is already currentIndex, it then resets the tab at
     * currentIndex to text colour #3C464F and the unselected icon. Callers must update
     * currentIndex only afterwards, or the old tab would keep its highlight.
     */
    private void updateTabSelection(int index) {
        LinearLayout itemView = (LinearLayout) bottomLayout.getChildAt(index);
        ImageView icon = itemView.findViewById(R.id.image);
        TextView title = itemView.findViewById(R.id.title);
        setTabIcon(icon, index, true);
        title.setTextColor(getResources().getColor(R.color.commonColor));
        if (index == currentIndex) return; // 这次要点击的又是自己
        itemView = (LinearLayout)bottomLayout.getChildAt(currentIndex);
        icon = itemView.findViewById(R.id.image);
        title = itemView.findViewById(R.id.title);

        title.setTextColor(Color.parseColor("#3C464F"));
        setTabIcon(icon, currentIndex, false);
    }

    /**
     * Picks the selected or unselected drawable of bottomItems[index].
     */
    private void setTabIcon(ImageView icon, int index, boolean selected) {
        BottomItem item = bottomItems.get(index);
        if (selected) icon.setImageResource(item.selectDrawableRes);
        else icon.setImageResource(item.unSelectDrawableRes);
    }

    /**
     * Builds one transaction that hides every known page, then shows the chosen page, or adds it
     * if the FragmentManager holds none under its tag. Looking up by tag first reuses fragments
     * restored after recreation instead of adding duplicates.
     */
    private void switchFragment(int index, boolean bringChildToTop) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        String title = bottomItems.get(index).title;
        // Dispatches on the tab title, not the index, so the case labels must stay identical to
        // the titles in bottomItems.
        switch (title) {
            case "首页":
                homeFragment = (NewHomeFragment) fragmentManager.findFragmentByTag("home");
                if (homeFragment == null) {
                    // 如果homeFragment为空，则创建一个并添加到界面上
                    homeFragment = NewHomeFragment.newInstance();
                    transaction.add(R.id.container, homeFragment, "home");
                } else {
                    // 如果homeFragment不为空，则直接将它显示出来
                    transaction.show(homeFragment);
                }
                setChildFragment(homeFragment, index);
                break;
            case "产品":
                productFragment = (ProductFragment) fragmentManager.findFragmentByTag("product");
                if (productFragment == null) {
                    productFragment = ProductFragment.newInstance();
                    transaction.add(R.id.container, productFragment, "product");
                } else {
                    transaction.show(productFragment);
                }
                setChildFragment(productFragment, index);
                break;
            case "发现":
                findFragment = (FindFragment) fragmentManager.findFragmentByTag("find");
                if (findFragment == null) {
                    findFragment = FindFragment.newInstance();
                    transaction.add(R.id.container, findFragment, "find");
                } else {
                    transaction.show(findFragment);
                }
                setChildFragment(findFragment, index);
                break;
            case "攻略":
                // This page's tag is "claimFragment". The lookup and the add must use the same
                // tag, or a new copy would be added on every visit.
                raidersFragment = (RaidersFragment) fragmentManager.findFragmentByTag("claimFragment");
                if (raidersFragment == null) {
                    raidersFragment = RaidersFragment.newInstance();
                    transaction.add(R.id.container, raidersFragment, "claimFragment");
                } else {
                    transaction.show(raidersFragment);
                }
                setChildFragment(raidersFragment, index);
                break;
            case "我的":
                userFragment = (NewUserFragment) fragmentManager.findFragmentByTag("user");
                if (userFragment == null) {
                    userFragment = NewUserFragment.newInstance();
                    transaction.add(R.id.container, userFragment, "user");
                } else {
                    transaction.show(userFragment);
                }
                setChildFragment(userFragment, index);
                break;
        }
        // commitAllowingStateLoss lets the switch run even after the activity's state was saved.
        // The cost is that the change can be lost if the activity is later restored.
        transaction.commitAllowingStateLoss();
        // Only onCreate passes true; clicks and tab events go through switchChildFragment.
        if (bringChildToTop) showChildFragment(index);
        else switchChildFragment(index);
    }

    /**
     * Fields stay null for tabs never opened, so only pages already created are hidden.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (homeFragment != null) {
            transaction.hide(homeFragment);
        }
        if (productFragment != null) {
            transaction.hide(productFragment);
        }
        if (findFragment != null) {
            transaction.hide(findFragment);
        }
        if (raidersFragment != null) {
            transaction.hide(raidersFragment);
        }
        if (userFragment != null) {
            transaction.hide(userFragment);
        }
    }

    /**
     * Maps the event's current position through its index array to a tab index; for example,
     * indexes {0, 3} with position 1 gives tab 3. Unlike onTabClick, it does not skip the tab
     * already shown. Styling still runs before currentIndex is set.
     */
    @Override
    public void onTabSelected(TabSelectEvent event) {
        final int index = event.getIndexes()[event.getCurrentPosition()];
        switchFragment(index, false);
        updateTabSelection(index);
        currentIndex = index;
    }

    /**
     * Forwards an Intent stored in the "router_root_shortcut_param" extra. The extra is removed
     * first, so a later read of the same intent does not start the target again. The target is
     * started only if it resolves to an activity in this app's package.
     */
    private void handleRouterIntent(Intent intent) {
        Parcelable parcelable = intent.getParcelableExtra("router_root_shortcut_param");
        if (parcelable instanceof Intent) {
            intent.removeExtra("router_root_shortcut_param");
            Intent target = (Intent) parcelable;
            ComponentName component = target.resolveActivity(getPackageManager());
            if (component != null && TextUtils.equals(component.getPackageName(), getPackageName())) {
                // URI grant flags are stripped so the forwarded intent passes no URI permissions
                // along. The resolved component is set explicitly, so startActivity opens exactly
                // the activity that passed the package check.
                target.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                target.setComponent(component);
                startActivity(target);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Besides the base handling, every result is forwarded to the update dialog when one
        // exists.
        if ((updateDialog != null)) updateDialog.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Two presses within 2000 ms exit. Example: a press at 0 ms shows the toast and records
        // the time. Another at 1,500 ms is inside the window and calls super. One at 2,500 ms
        // instead shows the toast again and restarts the window.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            showToast("再按一次退出程序");
            lastBackPressTime = System.currentTimeMillis();
        } else {
            super.onBackPressed();
        }
    }



    @Override
    public void onResume() {
        super.onResume();
        getWindow().getDecorView().requestLayout();
        if (updateDialog != null) {
            String advise = updateDialog.getUpdateAdvise();
            int id = updateDialog.getDownloadId();
            // On return to the screen, a forced update (advice "1") whose download id is not
            // Integer.MAX_VALUE is prepared again.
            if (TextUtils.equals(advise, "1") && id != Integer.MAX_VALUE) {
                updateDialog.prepareDownload();
            }
        }
        // app监测
        MANServiceProvider.getService().getMANPageHitHelper().pageAppear(this);
    }


    @Override
    public void onPause() {
        super.onPause();
        // app监测
        MANServiceProvider.getService().getMANPageHitHelper().pageDisAppear(this);
    }

    /**
     * Fetches the server's web resource version. If it parses to a number above the one stored
     * under "web_res_version", the WebView cache is cleared and the new number is stored. Example:
     * stored 5 and server "6" clears and stores 6; "1.2" fails to parse, gives 0 and clears
     * nothing.
     */
    private void checkWebResVersion(){
        BaseObserver<ArrayList<JsVersion>> observer = getComponent().getJsVersion().
                compose(ApiTransformer.applySchedulers()).subscribeWith(new BaseObserver<ArrayList<JsVersion>>(){
                    @Override
                    public void onSuccess(ArrayList<JsVersion> jsVersions) {
                        super.onSuccess(jsVersions);
                        if (jsVersions != null && jsVersions.size() > 0){
                            JsVersion jsVersion = jsVersions.get(0);
                            String latest = jsVersion.getVersion();
                            CacheManager cacheManager = CacheManager.getInstance(CacheManager.cacheName);
                            long cached = cacheManager.getLong("web_res_version", 0L);
                            long ver = parseVersionCode(latest);
                            if (ver > cached){
                                // 网页资源有新版本时清除 WebView 缓存
                                WebView webView = new WebView(getApplicationContext());
                                webView.clearCache(true);
                                webView.destroy();
                                cacheManager.putLong("web_res_version", ver);
                            }
                        }
                    }
                });
    }

    /**
     * Returns 0 for any string Long.parseLong rejects, null included, so a bad version never
     * counts as newer than the stored default of 0.
     */
    private long parseVersionCode(String name){
        try {
            return Long.parseLong(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public void onContentChanged() {
        // Activity calls onContentChanged when setContentView installs the layout. Startup data
        // therefore loads at the first idle moment after onCreate's setContentView, and each later
        // content change would queue another one-shot handler.
        Looper.myQueue().addIdleHandler(this::loadStartupDataOnIdle);
    }

    /**
     * Returns false so the handler runs only once.
     */
    private boolean loadStartupDataOnIdle(){
        loadStartupData();
        return false;
    }

    /**
     * Fires three independent requests, and none waits for another. A failing one leaves the
     * others' cached values as they are.
     */
    private void loadStartupData(){
        // 页面管理器
        Map<String, Object> map = new HashMap<>();
        // Requests the page-manager data for PageConstants.PAGE_NAME. On success it is stored as
        // JSON in the CacheManager store of that name, with the same name as the key.
        map.put("code", PageConstants.PAGE_NAME);

        addDisposable(ApiClient.getService()
                .getWebUserInfoJson(RequestBodies.buildJsonBody(map))
                .compose(ApiTransformer.applySchedulers())
                .subscribeWith(new BaseObserver<UserCenter>(){
                    @Override
                    public void onSuccess(UserCenter userCenter) {
                        super.onSuccess(userCenter);
                        CacheManager cacheManager = CacheManager.getInstance(PageConstants.PAGE_NAME);
                        cacheManager.putString(PageConstants.PAGE_NAME, JsonUtils.getInstance().toJson(userCenter));
                    }
                    @Override
                    public void onError(Throwable e) { super.onError(e);}
                }));

        // check web static res version
        checkWebResVersion();


        // 初始化启动页广告位数据
        AppInfo adBean = new AppInfo();
        // Filters the splash ad by client "android" and by the value from getScreenRatio. The
        // filters are added to the list AppInfo exposes, and the whole object is then serialized
        // with Gson.
        List<AppInfo.FiltersBean> filters = adBean.getFilters();
        AppInfo.FiltersBean oSystem = new AppInfo.FiltersBean("client", "equal", "android");
        AppInfo.FiltersBean ratio = new AppInfo.FiltersBean("size", "equal", getScreenRatio());
        filters.add(oSystem);
        filters.add(ratio);

        addDisposable(ApiClient.getService()
                .turnonAdvertise(RequestBodies.buildJsonBody(new Gson().toJson(adBean)))
                .compose(ApiTransformer.applySchedulers())
                .subscribeWith(new BaseObserver<ArrayList<SplashAd>>(){
                    @Override
                    public void onSuccess(ArrayList<SplashAd> datas) {
                        super.onSuccess(datas);
                        // With no ad, the five ad keys are overwritten with empty strings or 0.
                        if (datas == null || datas.size() == 0){
                            // clear cache data if has
                            CacheManager.getInstance().putString("isUse", "");
                            CacheManager.getInstance().putLong("AdsExpireStart", 0L);
                            CacheManager.getInstance().putLong("AdsExpireEnd", 0L);
                            CacheManager.getInstance().putString("AdsUrl", "");
                            CacheManager.getInstance().putString("AdsAction", "");

                        } else {
                            // do cache ...
                            SplashAd entry = datas.get(0);
                            // Only the first ad is used; its isUse flag is cached whatever its
                            // value.
                            String isUse = entry.getIsUse();
                            CacheManager.getInstance().putString("isUse", isUse);

                            if (TextUtils.equals(isUse, "1")){
                                // 使用广告
                                String url = entry.getUrl(); // 广告跳转链接
                                String imgUrl = entry.getImage(); // 广告图片连接

                                // The image URL is passed to ImageLoader with the key "AdsUrl",
                                // while "AdsAction" stores the ad's jump link.
                                ImageLoader.downloadImage(MainActivity.this, imgUrl, "AdsUrl"); // 下载广告图片
                                CacheManager.getInstance().putString("AdsAction", url); // 缓存广告跳转链接

                                List<String> validTime = entry.getValidTime();
                                // Only a list of exactly two strings is read as start and end,
                                // each parsed with the "yyyy-MM-dd HH:mm:ss" pattern. Any other
                                // shape stores 0 for both.
                                if (validTime != null && validTime.size() == 2){
                                    long start = 0L;
                                    long end = 0L;
                                    // 广告有效期
                                    String s = validTime.get(0);
                                    String e = validTime.get(1);
                                    start = TimeFormatter.parseDate(s, "yyyy-MM-dd HH:mm:ss");
                                    end = TimeFormatter.parseDate(e, "yyyy-MM-dd HH:mm:ss");
                                    CacheManager.getInstance().putLong("AdsExpireStart", start);
                                    CacheManager.getInstance().putLong("AdsExpireEnd", end);
                                } else {
                                    CacheManager.getInstance().putLong("AdsExpireStart", 0L);
                                    CacheManager.getInstance().putLong("AdsExpireEnd", 0L);
                                }

                            } else {
                                // 不使用广告
                                CacheManager.getInstance().putString("AdsUrl", "");
                                // When isUse is not "1", only the image and link keys are reset;
                                // AdsExpireStart and AdsExpireEnd keep their earlier values.
                                CacheManager.getInstance().putString("AdsAction", "");
                            }

                        }
                    }
                    @Override
                    public void onFailure(String msg){
                        super.onFailure(msg);
                        // Failures are only printed to standard output, and the cached ad keys are
                        // left unchanged.
                        System.out.println(msg);
                    }
                }));
    }


    // 获取屏幕宽高比
    public String getScreenRatio(){

        int w = ScreenUtils.getScreenWidth(this);
        int h = ScreenUtils.getScreenHeight(this);
        // w * 1.0f makes the division floating point. The ratio is width over height, so a 1080 by
        // 1920 portrait screen gives 0.5625 and takes the first branch.
        double ratio =  ( w * 1.0f / h );
        if (ratio <= 1.7777778) return "";
        else if (ratio <= 1.8888889) return "";
        else  return "";
    }
}
