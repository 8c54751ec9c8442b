/*
 * Runs the settings screen: it shows the installed version and the cache size, and wires each row
 * to an app update check, an external link, logout or cache clearing. An update check shows a
 * loading view, posts the current version, and reads only the first returned entry. A forced or
 * advised update is handed to an UpdateDialog; any other advice shows a reusable "latest version"
 * dialog. The UpdateDialog calls back onPending, which registers a connectivity receiver that
 * starts or cancels its download as the network changes. onResume re-shows a forced update's
 * dialog, and onDestroy releases the dialogs and the receiver.
 */
package com.briterel.wtsbxw.ui.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.briterel.wtsbxw.R;
import com.briterel.wtsbxw.entry.WtsAppVersion;
import com.briterel.wtsbxw.ui.BaseActivity;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

import unnamed.ActionDialog;
import unnamed.ApiClient;
import unnamed.ApiTransformer;
import unnamed.BaseObserver;
import unnamed.CacheUtils;
import unnamed.DensityUtils;
import unnamed.ScreenUtils;
import unnamed.LoadingView;
import unnamed.Navigator;
import unnamed.RequestBodies;
import unnamed.StringUtils;
import unnamed.UpdateDialog;
import unnamed.UserSession;
import unnamed.VersionComparer;

public class SettingActivity extends BaseActivity implements View.OnClickListener, UpdateDialog.PendingListener {

    @BindView(R.id.tv_version)
    TextView mTvVersion;
    @BindView(R.id.rl_check_update)
    RelativeLayout mRlCheckUpdate;
    @BindView(R.id.rl_service_agreement)
    RelativeLayout mRlServiceAgreement;
    @BindView(R.id.rl_about_us)
    RelativeLayout mRlAboutUs;
    @BindView(R.id.rl_contact_us)
    RelativeLayout mRlContactUs;
    @BindView(R.id.tv_logout)
    TextView mTvLogout;
    @BindView(R.id.rl_clear_cache)
    RelativeLayout mRlClearCache;
    @BindView(R.id.tv_cache)
    TextView mTvCache;


    /**
     * Built on the first call to showLatestVersionDialog and only re-shown after that.
     */
    private AlertDialog versionDialog;
    /**
     * Stays null until a check returns advice "1" or "2", so onActivityResult, onResume and
     * NetReceiver each test it before use.
     */
    private UpdateDialog updateManager;
    /**
     * Created and registered at most once, by onPending, and unregistered in onDestroy only if it
     * exists.
     */
    private NetReceiver netReceiver;
    /**
     * Replaced on every update check; it is dismissed on success, on error and in onDestroy.
     */
    private LoadingView loadingDialog;
    private WtsAppVersion latestVersion;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ButterKnife.bind(this);
        initHeader("系统设置");

        mTvVersion.setText(getString(R.string.current_version, StringUtils.getAppVersion(this)));
        mRlCheckUpdate.setOnClickListener(this);
        mRlServiceAgreement.setOnClickListener(this);
        mRlAboutUs.setOnClickListener(this);
        mRlContactUs.setOnClickListener(this);


        //获得缓存大小
        long cacheSize = CacheUtils.getCacheSize(this);
        //根据缓存的大小显示对应字符串
        mTvCache.setText(CacheUtils.formatSize(cacheSize));
        // With zero bytes cached the row gets no listener and cannot be tapped, matching how onYes
        // removes the listener after clearing.
        if(cacheSize > 0){
            mRlClearCache.setOnClickListener(this);
        }
        //提供是否有用户登录，没有就隐藏
        UserSession session = UserSession.getInstance();
        // A saved user makes the logout text clickable; without one it is hidden, so the tv_logout
        // case in onClick is never reached.
        if(session.hasSavedUser(this)){
            mTvLogout.setOnClickListener(this);
        } else {
            mTvLogout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPending() {
        // The null check keeps a repeated pending callback from registering a second receiver that
        // onDestroy would never unregister.
        if (netReceiver == null) {
            netReceiver = new NetReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(netReceiver, intentFilter);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_check_update:
                checkAppUpdate();
                break;
            case R.id.rl_service_agreement:
                Navigator.openLink(this, "https://app.example/m/exercise/protocol.html");
                break;
            case R.id.rl_about_us:
                Navigator.openLink(this, "https://www.example/gywm/?comeFrom=app");
                break;
            case R.id.rl_contact_us:
                Navigator.openLink(this, "https://app.example/exercise/kefu.html");
                break;
            case R.id.tv_logout:

                // Request code 10000 is matched in onActivityResult, where RESULT_OK closes this
                // screen.
                startActivityForResult(new Intent(this,LogoutActivity.class),10000);
                break;
            case R.id.rl_clear_cache:
                new ActionDialog.Builder(this)
                        .setMessage("确定要清除缓存吗?")
                        .setYesTextColor(getResources().getColor(R.color.commonColor))
                        .setActionListener(new ActionDialog.OnActionListener() {
                            // Clearing runs inside this callback between show and dismiss of the
                            // loading view; the label is then set to "0.00M" and the listener
                            // dropped, so the row becomes inert as it would be at zero in
                            // onCreate.
                            @Override
                            public void onYes(Dialog dialog) {
                                //显示loading
                                LoadingView loadingView = new LoadingView(SettingActivity.this);
                                loadingView.show("清除中...");
                                //清除缓存
                                CacheUtils.clearCache(SettingActivity.this);
                                //隐藏loading
                                loadingView.dismiss();
                                //提示
                                showToast("清除成功");
                                //隐藏
                                dialog.dismiss();
                                //显示为0
                                mTvCache.setText("0.00M");
                                //移除监听
                                mRlClearCache.setOnClickListener(null);
                            }

                            @Override
                            public void onNo(Dialog dialog) {
                                dialog.dismiss();
                            }
                        })
                        .create().show();

                break;
        }
    }

    /**
     * The first call inflates the layout and sizes it; later calls reuse the same dialog and skip
     * the sizing.
     */
    private void showLatestVersionDialog() {
        if (versionDialog != null) {
            versionDialog.show();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View container = View.inflate(this, R.layout.dialog_lasted_version, null);
        builder.setView(container);
        // show() both creates and displays the dialog, so getWindow below returns a live window
        // whose attributes can be changed.
        versionDialog = builder.show();

        container.findViewById(R.id.positiveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (versionDialog != null && versionDialog.isShowing()) {
                    versionDialog.dismiss();
                }
            }
        });

        Window window = versionDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Example: on a 1080 px wide screen the dialog is 864 px, the button 691 px (864 × 0.8),
        // and the image 190 × 277 px (864 × 0.22, then × 1.46), each truncated by the int cast.
        params.width = (int) (ScreenUtils.getScreenWidth(this) * 0.8);
        window.setAttributes(params);
        window.setBackgroundDrawableResource(android.R.color.transparent);

        //Adjust the size of the view
        TextView positiveButton = (TextView) container.findViewById(R.id.positiveButton);
        ViewGroup.LayoutParams layoutParams = positiveButton.getLayoutParams();
        layoutParams.width = (int) (params.width * 0.8);
        positiveButton.setLayoutParams(layoutParams);

        ImageView rocket = (ImageView) container.findViewById(R.id.rocket);
        ViewGroup.LayoutParams containerLayoutParams = rocket.getLayoutParams();
        containerLayoutParams.width = (int) (params.width * 0.22);
        containerLayoutParams.height = (int) (containerLayoutParams.width * 1.46);
        rocket.setLayoutParams(containerLayoutParams);
    }

    /**
     * The loading view is shown before the request and closed on both the success and error paths.
     */
    private void checkAppUpdate() {
        loadingDialog = new LoadingView(this);
        loadingDialog.show("请求中...");
        addDisposable((Disposable) ApiClient.getService().getAppVersion(RequestBodies.buildJsonBody(buildUpdateParams()))
                .compose(ApiTransformer.applySchedulers())
                .subscribeWith(new BaseObserver<ArrayList<WtsAppVersion>>() {
                    @Override
                    public void onSuccess(ArrayList<WtsAppVersion> newestVersions) {
                        super.onSuccess(newestVersions);
                        if (loadingDialog != null) loadingDialog.dismiss();
                        // A null or empty list only closes the loading view; only the first entry
                        // is used.
                        if (newestVersions != null && newestVersions.size() > 0) {
                            latestVersion = newestVersions.get(0);
                            if (latestVersion != null) {
                                // A result of 1 (the installed version compared with the server's
                                // supported version) forces update advice "1", overriding whatever
                                // the server sent.
                                int compareResult = VersionComparer.compareVersions(StringUtils.getAppVersion(SettingActivity.this), latestVersion.getSupportVersion());
                                if (compareResult == 1) {
                                    latestVersion.setUpdateAdvise("1");
                                }
                                String updateAdvise = latestVersion.getUpdateAdvise();
                                // Advice "1" or "2" goes to the UpdateDialog, and any other value,
                                // including null, shows the latest-version dialog.
                                if (TextUtils.equals(updateAdvise, "1") || TextUtils.equals(updateAdvise, "2")) {
                                    updateManager = new UpdateDialog(SettingActivity.this);
                                    updateManager.showUpdate(latestVersion);
                                    updateManager.setListener(SettingActivity.this);
                                } else {
                                    showLatestVersionDialog();
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        if (loadingDialog != null) loadingDialog.dismiss();
                        // No toast once the activity is finishing.
                        if (!isFinishing()) showToast("请求异常");
                    }
                }));
    }

    /**
     * The body carries "system" = 0 and the current version string.
     */
    private ArrayMap<String, Object> buildUpdateParams() {
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("system", 0);
        params.put("version", StringUtils.getAppVersion(this));
        return params;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both checks run for every result, so the UpdateDialog also receives the logout request's
        // result.
        if(requestCode ==10000&&resultCode == RESULT_OK){
            finish();
        }
        if (updateManager != null) updateManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (versionDialog != null && versionDialog.isShowing()) versionDialog.dismiss();
        if (loadingDialog != null) loadingDialog.dismiss();
        if (netReceiver != null) unregisterReceiver(netReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (updateManager != null) {
            String updateAdvise = updateManager.getUpdateAdvise();
            int downloadId = updateManager.getDownloadId();
            // A forced update ("1") whose download id is not Integer.MAX_VALUE gets its dialog
            // shown again on every return to this screen.
            if (TextUtils.equals(updateAdvise, "1") && downloadId != Integer.MAX_VALUE) {
                updateManager.showDialog();
            }
        }
    }

    /**
     * Inner class so that it reads the activity's current updateManager when each broadcast
     * arrives.
     */
    public class NetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent data) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(data.getAction())) {
                NetworkInfo networkInfo = data.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (networkInfo != null) {
                    // Connected, available Wi-Fi or mobile networks prepare the download; any
                    // state that is not connected or not available cancels it; other connected
                    // types do nothing.
                    if (NetworkInfo.State.CONNECTED == networkInfo.getState() && networkInfo.isAvailable()) {
                        if ((networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
                                || networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                            if (updateManager != null) updateManager.prepareDownload();
                        }
                    } else {
                        if (updateManager != null) updateManager.cancel();
                    }
                }
            }
        }
    }

}
