/*
 * Bridges a Cordova web page to native Android features: execute maps each JavaScript action name
 * to a private handler. The handlers show toasts, loading views and dialogs, report device and
 * user data, route, download, log out, play video, open an image gallery with a shared-element
 * transition, or record and upload a short video. Most replies set keepCallback, so one JavaScript
 * callback can receive several results, such as a dialog's id and later its button code. Download,
 * logout and camera start a child activity and finish in onActivityResult, which finds the caller
 * through callbackCache (keyed by callback id) or through pendingCallback. The camera flow runs in
 * a fixed order and shares videoPath, ocrRequestUrl and pendingCallback across its steps:
 * permission request, startVideoCapture, onActivityResult, compression, then uploadImage.
 */
package org.apache.cordova.general;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.SharedElementCallback;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.LocaleList;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.LruCache;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.luck.picture.lib.tools.PhotoTools;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.luck.picture.lib.tools.SdkVersionUtils;
import com.vincent.videocompressor.VideoCompress;
import com.briterel.wtsbxw.R;
import com.briterel.wtsbxw.entry.User;
import com.briterel.wtsbxw.entry.WebMenu;
import com.briterel.wtsbxw.ui.activities.DownLoadActivity;
import com.briterel.wtsbxw.ui.activities.LogoutActivity;
import com.briterel.wtsbxw.ui.activities.PDFViewActivity;
import com.briterel.wtsbxw.ui.activities.ShowGalleryActivity;
import com.briterel.wtsbxw.ui.activities.VideoPlayerActivity;
import com.briterel.wtsbxw.ui.activities.WebActivity;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;

import unnamed.ApiClient;
import unnamed.ApiTransformer;
import unnamed.AppRouter;
import unnamed.ClickableDialog;
import unnamed.DeviceInfo;
import unnamed.IntentProvider;
import unnamed.JsonUtils;
import unnamed.LoadingView;
import unnamed.PermissionRequester;
import unnamed.RequestBodies;
import unnamed.ScreenUtils;
import unnamed.UserSession;
import androidx.core.view.ViewCompat;

/**
 * Also receives PermissionRequester's grant notification through onPermissionGranted, which starts
 * the camera step of the upload flow.
 */
public class GeneralPlugin extends CordovaPlugin
        implements PermissionRequester.PermissionCallback {

    /**
     * At most one loading view exists at a time; showLoading always dismisses the previous one
     * before creating a new one.
     */
    private LoadingView loadingDialog;
    /**
     * Holds the callbacks of download and logout until their child activity returns. Capacity is
     * 5, so with more than five waiting the least recently used entry is evicted, and its later
     * result finds nothing in takeCallback and sends no reply.
     */
    private final LruCache<String, CallbackContext> callbackCache = new LruCache<>(5);
    /**
     * Non-null while a logout is in progress, which makes further logout calls return at once. It
     * is cleared when doLogout rejects the page or when the logout result is delivered.
     */
    private String logoutCallbackId;

    // 弹窗
    private final AtomicInteger dialogIdGenerator = new AtomicInteger(100);
    /**
     * Maps dialog id to open dialog. Ids come from dialogIdGenerator, so the first dialog is 100,
     * the next 101, and so on; entries are removed by the dismiss listener.
     */
    private final SparseArray<ClickableDialog> dialogs = new SparseArray<>();
    /**
     * Path appended to ApiClient.BASE_URL by uploadImage; an empty value selects the default
     * upload path.
     */
    private String ocrRequestUrl = "";

    /**
     * 获取缓存中的CallbackContext，并从缓存中移除
     */
    private CallbackContext takeCallback(String callbackId) {
        CallbackContext cb = callbackCache.get(callbackId);
        // Removing the entry means each callback id is answered once through this path; a second
        // lookup for the same id returns null.
        callbackCache.remove(callbackId);
        return cb;
    }

    /**
     * Arguments are read by position, and a missing required one makes CordovaArgs throw
     * JSONException. Returning false for an unknown name lets Cordova report the action as
     * invalid. Several actions, such as showToast, readPdf and close, never send a result.
     */
    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext)
            throws JSONException {

        if ("showToast".equals(action)) {
            showToast(args.getString(0));
        } else if ("showLoading".equals(action)) {
            showLoading(args.getString(0));
        } else if ("dismissLoading".equals(action)) {
            dismissLoading();
        } else if ("showDialog".equals(action)) {
            showDialog(args.getString(0), args.getString(1), args.getString(2),
                    args.getString(3), callbackContext);
        } else if ("dismissDialog".equals(action)) {
            dismissDialog(args.getInt(0), callbackContext);
        } else if ("getDeviceInfo".equals(action)) {
            getDeviceInfo(callbackContext);
        } else if ("router".equals(action)) {
            // optInt yields 0 when the second argument is absent, so the activity is finished only
            // when the page passes exactly 1.
            routeTo(args.getString(0), args.optInt(1), callbackContext);
        } else if ("readPdf".equals(action)) {
            openPdf(args.getString(0), args.getString(1));
        } else if ("getUserInfo".equals(action)) {
            getUserInfo(callbackContext);
        } else if ("sendMate".equals(action)) {
            shareUrl(args.getString(0), args.getString(1));
        } else if ("download".equals(action)) {
            download(args.getString(0), args.getString(1), callbackContext);
        } else if ("rightIcon".equals(action)) {
            setRightIcon(args.getString(0));
        } else if ("hideRightIcon".equals(action)) {
            hideRightIcon();
        } else if ("logout".equals(action)) {
            logout(callbackContext);
        } else if ("close".equals(action)) {
            close();
        } else if ("playVideo".equals(action)) {
            Rect rect;
            try {
                // The third argument is the JSON of the thumbnail's Rect in page units; if it
                // cannot be parsed, an all-zero Rect is used instead.
                rect = JsonUtils.getInstance().fromJson(args.getString(2), Rect.class);
            } catch (Exception e) {
                rect = new Rect();
            }
            playVideo(args.getString(0), args.getString(1), rect, args.getInt(3));
        } else if ("showGallery".equals(action)) {
            // The arguments are the tapped index, a JSON array of image URLs, a JSON list of
            // thumbnail Rects in the same order, and the zoom width.
            int position = args.getInt(0);
            String[] urls = JsonUtils.getInstance().fromJson(args.getString(1), String[].class);

            List<Rect> rects = JsonUtils.parseList(args.getString(2), Rect.class);
            // Throws only when the URL and Rect counts differ and position is below the URL count;
            // the exception escapes execute.
            if (urls.length != rects.size() && urls.length > position) {
                throw new JSONException("urls != rects");
            }
            showGallery(position, urls, rects, args.getInt(3));
        } else if ("uploadRecognition".equals(action)) {
            try {
                // The first argument is a JSON object whose requestUrl is kept for uploadImage. A
                // parse failure or a missing key leaves an empty string, which selects the default
                // path.
                JSONObject jsonObject = new JSONObject(args.getString(0));
                ocrRequestUrl = jsonObject.optString("requestUrl");
            } catch (Exception e) {
                ocrRequestUrl = "";
            }
            // No reply is sent here; the callback is answered later from onActivityResult or
            // uploadImage.
            requestCameraPermission(callbackContext);
        } else {
            return false;
        }
        return true;
    }

    /**
     * The order matches the purpose strings built in requestCameraPermission: camera first, then
     * read and write storage, which share one purpose string.
     */
    protected static final String[] permissions = {"android.permission.CAMERA",
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    private PermissionRequester permissionHelper;
    /**
     * Timestamp of the last accepted permission request; it drives the one-second guard below.
     */
    private long lastPermissionRequestTime;

    /**
     * Callback of the latest accepted uploadRecognition call. Each accepted request replaces it,
     * and it is set to null after the error, success or failure result is sent.
     */
    private CallbackContext pendingCallback;

    @Override
    public void onPermissionGranted(int requestCode) {
        // Ignores request codes that belong to other permission requests, so only this helper's
        // grant starts the camera.
        if (permissionHelper.matchesRequest(requestCode)) {
            startVideoCapture();
        }
    }

    private void requestCameraPermission(CallbackContext callbackContext) {
        // 1秒内不允许重复请求
        if (Math.abs(System.currentTimeMillis() - lastPermissionRequestTime) < 1000) {
            // A call inside the window is dropped without any reply, and pendingCallback keeps the
            // earlier caller.
            return;
        }
        lastPermissionRequestTime = System.currentTimeMillis();

        pendingCallback = callbackContext;

        // The helper is created once, on first use, and reused; it keeps this plugin as its
        // callback target.
        if (permissionHelper == null) {
            Activity activity = cordova.getActivity();
            permissionHelper = new PermissionRequester(activity, permissions,
                    new String[]{activity.getString(R.string.indefinitely_camera_permission_purpose),
                            activity.getString(R.string.indefinitely_sdcard_rw_permission_purpose),
                            activity.getString(R.string.indefinitely_sdcard_rw_permission_purpose)},
                    this);
        }
        // The outcome comes back through onRequestPermissionResult, which forwards it to the
        // helper, which in turn calls onPermissionGranted.
        permissionHelper.request();
    }

    /**
     * Either a content URI string (Android Q and later) or an absolute file path; recordedVideo
     * tells the two apart by the content scheme.
     */
    private String videoPath;
    private void startVideoCapture() {
        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

        // When no installed app handles video capture, nothing is started and pendingCallback
        // never receives a reply.
        if (takeVideoIntent.resolveActivity(cordova.getActivity().getPackageManager()) != null) {
            Uri videoUri;

            // On Android Q and later the camera writes to a MediaStore URI, and its string form is
            // kept as videoPath.
            if (SdkVersionUtils.checkedAndroid_Q()) {
                videoUri = PhotoTools.createImageVideoUri(cordova.getActivity().getApplicationContext());
                videoPath = videoUri.toString();
            } else {
                // Otherwise the camera writes to a file made by PictureFileUtils, shared with the
                // camera app through getFileUri.
                File videoFile = PictureFileUtils.createCameraFile(cordova.getActivity().getApplicationContext(),
                        2, "", "");
                videoPath = videoFile.getAbsolutePath();
                videoUri = getFileUri(videoFile);
            }
            takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
            // 设置最大录制时长为10秒（10秒后自动停止）
            takeVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);
            // 设置视频质量（0表示低质量，1表示高质量）
            takeVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);

            // The recording comes back to onActivityResult under CAMERA_REQ_CODE.
            cordova.startActivityForResult(this, takeVideoIntent, CAMERA_REQ_CODE);
        }
    }

    private Uri getFileUri(File file) {
        Activity activity = cordova.getActivity();
        // FileProvider.getUriForFile needs a provider registered under this authority, the package
        // name plus ".provider".
        String authority = activity.getPackageName() + ".provider";

        return Build.VERSION.SDK_INT > 23 ?
                FileProvider.getUriForFile(activity, authority, file) : Uri.fromFile(file);
    }

    private void showToast(String message) {
        Log.d("GeneralPlugin", "showToast: " + message);
        Toast.makeText(cordova.getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    private void showLoading(String message) {
        // Clears any earlier view first, so repeated showLoading calls replace the message instead
        // of stacking views.
        dismissLoading();
        loadingDialog = new LoadingView(cordova.getActivity());
        loadingDialog.show(message);
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Reset even when the view was not showing, so the next showLoading starts from a clean
        // state.
        loadingDialog = null;
    }

    private void showDialog(String title, String message, String positiveText, String negativeText,
                            CallbackContext callbackContext) {
        // The callback receives the new dialog's id, then one button code when it closes: 0 for
        // other dismissal, 1 positive, 2 negative, 3 dismissDialog.
        createDialog(title, message, positiveText, negativeText, callbackContext);
    }

    private void dismissDialog(int dialogId, CallbackContext callbackContext) {
        // An unknown id, or one already removed by the dismiss listener, gets null here.
        ClickableDialog clickableDialog = dialogs.get(dialogId);
        if (clickableDialog == null) {
            callbackContext.error("The dialog id not exist, dialogId = " + dialogId);
            // 如果对话框图不存在，采取调用失败处理
            PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR);
            pluginResult.setKeepCallback(true);
            callbackContext.sendPluginResult(pluginResult);
            return;
        }
        // 如果对话框图已经关闭，采取调用失败处理
        if (!clickableDialog.isShowing()) {
            callbackContext.error("The dialog id dismissed, dialogId = " + dialogId);
            PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR);
            pluginResult.setKeepCallback(true);
            callbackContext.sendPluginResult(pluginResult);
            return;
        }
        // Tag 3 marks a dismissal requested from JavaScript: the non-null tag stops the dismiss
        // listener from sending 0, and code 3 is sent below instead.
        clickableDialog.setTag(3);
        clickableDialog.dismiss();

        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, 3);
        pluginResult.setKeepCallback(true);
        callbackContext.sendPluginResult(pluginResult);
    }

    private void createDialog(String title, String message, String positiveText, String negativeText,
                              CallbackContext callbackContext) {
        ClickableDialog.Builder builder = new ClickableDialog.Builder(this.cordova.getActivity());

        builder.setTitle(title).setMessage(message);

        // Empty or null button text omits that button entirely.
        if (!TextUtils.isEmpty(positiveText)) {
            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The tag records which button closed the dialog; the dismiss listener reads
                    // it to decide whether code 0 is still owed.
                    dialog.dismiss();
                    ((ClickableDialog) dialog).setTag(1);

                    PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, 1);
                    pluginResult.setKeepCallback(true);
                    callbackContext.sendPluginResult(pluginResult);
                }
            });
        }

        if (!TextUtils.isEmpty(negativeText)) {
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ((ClickableDialog) dialog).setTag(2);

                    PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, 2);
                    pluginResult.setKeepCallback(true);
                    callbackContext.sendPluginResult(pluginResult);
                }
            });
        }

        ClickableDialog dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ClickableDialog clickableDialog = (ClickableDialog) dialog;
                int clickedButton = clickableDialog.getClickedButton();
                // The dialog's clickedButton field holds its dialog id (set before show), so this
                // removes the dialog's own entry from dialogs whenever it closes.
                dialogs.delete(clickedButton);
                // A null tag means neither a button nor dismissDialog closed it, for example the
                // back key, so code 0 is reported.
                if (clickableDialog.getTag() == null) {
                    PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, 0);
                    pluginResult.setKeepCallback(true);
                    callbackContext.sendPluginResult(pluginResult);
                }
            }
        });
        // getAndIncrement returns the current value and advances it, so ids stay unique even if
        // dialogs are created from several threads.
        int dialogId = dialogIdGenerator.getAndIncrement();
        dialog.setClickedButton(dialogId);
        dialog.show();
        dialogs.put(dialogId, dialog);

        // The id goes back first so the page can later pass it to dismissDialog.
        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, dialogId);
        pluginResult.setKeepCallback(true);
        callbackContext.sendPluginResult(pluginResult);
    }

    private void getDeviceInfo(CallbackContext callbackContext) {
        JSONObject jsonObject = new JSONObject();
        // If any put or lookup throws, filling stops there, and the partial object is still sent
        // with status OK.
        try {
            jsonObject.put("platform", "Android");
            jsonObject.put("versionName", getVersionName(cordova.getActivity()));
            jsonObject.put("versionCode", getVersionCode(cordova.getActivity()));
            jsonObject.put("cordovaVersion", "8.1.0");
            // Screen size comes from the default display's metrics in pixels; getMetrics on the
            // default display can leave out system bars.
            DisplayMetrics dm = new DisplayMetrics();
            ((WindowManager) cordova.getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
            jsonObject.put("deviceWidth", dm.widthPixels);
            jsonObject.put("deviceHeight", dm.heightPixels);
            jsonObject.put("deviceBrand", DeviceInfo.getBrand());
            jsonObject.put("deviceModel", DeviceInfo.getModel());
            jsonObject.put("deviceVersion", DeviceInfo.getVersion());
            // Height in pixels of the web view; it is 0 if the view has not been laid out yet.
            jsonObject.put("contentHeight", webView.getView().getHeight());
            jsonObject.put("statusBarHeight", ScreenUtils.getStatusBarHeight(cordova.getActivity()));
            jsonObject.put("navigationHeight", ScreenUtils.getNavigationBarHeight(cordova.getActivity()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, jsonObject);
        pluginResult.setKeepCallback(true);
        callbackContext.sendPluginResult(pluginResult);
    }

    private int getVersionCode(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // Reads the legacy int versionCode; if the package lookup fails, the method falls back
            // to 1.
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 1;
    }

    private String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Used only when the app's own package cannot be found.
        return "1.0.0";
    }

    private void routeTo(String url, int finish, CallbackContext callbackContext) {
        // AppRouter decides whether the URL is handled. On success, OK is sent before any finish,
        // so the reply leaves while the activity is still alive.
        if (AppRouter.getInstance().route(cordova.getActivity(), url)) {
            PluginResult pluginResult;
            pluginResult = new PluginResult(PluginResult.Status.OK);
            pluginResult.setKeepCallback(true);
            callbackContext.sendPluginResult(pluginResult);

            if (finish == 1) {
                cordova.getActivity().finish();
            }
        } else {
            PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR);
            pluginResult.setKeepCallback(true);
            callbackContext.sendPluginResult(pluginResult);
        }
    }

    private void openPdf(String url, String title) {
        Activity activity = cordova.getActivity();
        // No result is sent; the PDF screen takes the URL and title as extras.
        Intent intent = new Intent(activity, PDFViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        activity.startActivity(intent);
    }

    private void getUserInfo(CallbackContext callbackContext) {
        // Runs on the UI thread because webView.getUrl is read there.
        cordova.getActivity().runOnUiThread(() -> fetchUserInfo(callbackContext));
    }

    private void fetchUserInfo(CallbackContext callbackContext) {
        try {
            String pageUrl = webView.getUrl();
            Pattern pattern = WebActivity.getUrlPattern();
            // Only pages whose lowercased URL fully matches WebActivity's pattern may read user
            // data, since matches requires the whole string to match. A null URL or any exception
            // also yields ERROR.
            if (pageUrl == null || !pattern.matcher(pageUrl.toLowerCase()).matches()) {
                PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR);
                pluginResult.setKeepCallback(true);
                callbackContext.sendPluginResult(pluginResult);
                return;
            }
        } catch (Exception e) {
            PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR);
            pluginResult.setKeepCallback(true);
            callbackContext.sendPluginResult(pluginResult);
            return;
        }

        // No saved session gives ERROR.
        User user = UserSession.getInstance().loadUser();
        if (user == null) {
            PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR);
            pluginResult.setKeepCallback(true);
            callbackContext.sendPluginResult(pluginResult);
            return;
        }

        try {
            User.DataBean dataBean = user.getData();
            // The data bean goes through JSON to become a JSONObject, the token is added, and the
            // result is sent as a string rather than an object.
            JSONObject jsonObject = new JSONObject(JsonUtils.getInstance().toJson(dataBean));
            jsonObject.put("token", user.token);
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, jsonObject.toString());
            pluginResult.setKeepCallback(true);
            callbackContext.sendPluginResult(pluginResult);
        } catch (Exception e) {
            PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR);
            pluginResult.setKeepCallback(true);
            callbackContext.sendPluginResult(pluginResult);
        }
    }

    private void shareUrl(String name, String title) {
        // Acts only when name is "share" in any letter case and the host is a WebActivity; the
        // second argument is URL-encoded into the menu link.
        if ("share".equalsIgnoreCase(name) && cordova.getActivity() instanceof WebActivity) {
            String url = "wts://share?url=" + URLEncoder.encode(title);
            WebMenu item = new WebMenu(url, R.drawable.base_action_bar_share_menu_bg_selector);
            ((WebActivity) cordova.getActivity()).showMenus(item);
        }
    }

    private void setRightIcon(String icon) {
        // Empty text or the literal string "null", in any case, leaves the menu unchanged.
        if (!TextUtils.isEmpty(icon) && !"null".equalsIgnoreCase(icon)) {
            WebMenu item = new WebMenu(icon, R.drawable.base_action_bar_share_menu_bg_selector);
            ((WebActivity) cordova.getActivity()).showMenus(item);
        }
    }

    private void hideRightIcon() {
        ((WebActivity) cordova.getActivity()).clearMenu();
    }

    /**
     * Timestamp of the last accepted download; it drives the one-second guard.
     */
    private long lastDownloadTime;

    private void download(String downloadUrl, String mimeType, CallbackContext callbackContext) {
        // 1秒内不允许重复下载
        if (Math.abs(System.currentTimeMillis() - lastDownloadTime) < 1000) {
            // A repeated call inside one second is dropped without a reply.
            return;
        }
        lastDownloadTime = System.currentTimeMillis();
        // Stored so onActivityResult can find the caller from the result intent's callbackId
        // extra.
        callbackCache.put(callbackContext.getCallbackId(), callbackContext);
        Intent intent = new Intent(cordova.getActivity(), DownLoadActivity.class);
        intent.putExtra("url", downloadUrl);
        intent.putExtra("callbackId", callbackContext.getCallbackId());
        intent.putExtra("mime", mimeType);
        cordova.startActivityForResult(this, intent, DOWNLOAD_REQ_CODE);
    }

    private void logout(CallbackContext callbackContext) {
        Activity activity = cordova.getActivity();
        // No reply is sent when the activity is gone or finishing.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // A logout already in progress makes this call return without a reply.
        if (logoutCallbackId != null) {
            return;
        }

        logoutCallbackId = callbackContext.getCallbackId();
        callbackCache.put(callbackContext.getCallbackId(), callbackContext);
        cordova.getActivity().runOnUiThread(() -> doLogout(callbackContext));
    }

    private void doLogout(CallbackContext callbackContext) {
        String pageUrl = webView.getUrl();
        Pattern pattern = WebActivity.getUrlPattern();
        // Same page check as fetchUserInfo. On failure, both the cached callback and
        // logoutCallbackId are cleared so a later logout can start.
        if (pageUrl == null || !pattern.matcher(pageUrl.toLowerCase()).matches()) {
            PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR);
            pluginResult.setKeepCallback(true);
            callbackContext.sendPluginResult(pluginResult);
            // 删除保存的回调
            callbackCache.remove(callbackContext.getCallbackId());
            logoutCallbackId = null;
        } else {
            Intent intent = new Intent(cordova.getActivity(), LogoutActivity.class);
            // Passes the callback id so the result intent can carry it back to onActivityResult.
            intent.putExtra("has_tips", false);
            intent.putExtra("callbackId", callbackContext.getCallbackId());
            cordova.startActivityForResult(this, intent, LOGOUT_REQ_CODE);
        }
    }

    private void close() {
        cordova.getActivity().finish();
    }

    /**
     * Timestamp of the last accepted playVideo call; it drives the 500 ms guard.
     */
    private long lastPreviewTime;

    private void playVideo(String videoUrl, String thumbUrl, Rect rect, int zoom) {
        // 500毫秒内不允许重复操作
        if (Math.abs(System.currentTimeMillis() - lastPreviewTime) < 500) {
            return;
        }
        lastPreviewTime = System.currentTimeMillis();

        Activity activity = cordova.getActivity();
        View view = webView.getView();
        FrameLayout layout = activity.findViewById(R.id.preview_layout);

        // Converts page units to view pixels. For example, a view 1080 px wide with zoom 360 gives
        // ratio 3, so a rect left of 10 becomes 30.
        float ratio = view.getWidth() * 1f / zoom;
        rect.set((int) (rect.left * ratio), (int) (rect.top * ratio),
                (int) (rect.right * ratio), (int) (rect.bottom * ratio));

        // The scaled rect is handed to the UI thread, where the views are measured and moved.
        activity.runOnUiThread(() -> playVideoAnimated(activity, rect, layout, view, videoUrl, thumbUrl));
    }

    private void playVideoAnimated(Activity activity, Rect rect, FrameLayout layout, View view,
                                   String videoUrl, String thumbUrl) {
        // Reuses the shared_preview ImageView if one exists; otherwise adds one sized to the
        // scaled rect.
        ImageView sharedView = activity.findViewById(R.id.shared_preview);
        if (sharedView == null) {
            sharedView = new ImageView(activity);
            sharedView.setId(R.id.shared_preview);
            layout.addView(sharedView, new FrameLayout.LayoutParams(rect.width(), rect.height()));
        }
        final ImageView finalSharedView = sharedView;

        Rect visibleRect = new Rect();
        view.getLocalVisibleRect(visibleRect);
        int[] viewLocation = new int[2];
        view.getLocationOnScreen(viewLocation);
        int[] layoutLocation = new int[2];
        layout.getLocationOnScreen(layoutLocation);

        Rect targetRect = new Rect(rect);
        // Shifts the rect vertically by layoutLocation[0] minus viewLocation[0] minus the visible
        // top. With both at 0 and nothing scrolled off, the rect is unchanged.
        targetRect.offset(0, layoutLocation[0] - viewLocation[0] - visibleRect.top);

        Rect animRect = new Rect(targetRect);
        animRect.offset(0, viewLocation[0]);
        // animateToRect scales and moves the ImageView onto targetRect at once, then starts the
        // player with that view as the shared element.
        animateToRect(sharedView, targetRect, new int[]{0, 0}, () -> {
            VideoPlayerActivity.start(activity,
                    videoUrl, thumbUrl, finalSharedView);
        });
    }

    /**
     * @param position 显示点击的图片位置
     * @param urls     图片链接数组
     * @param rects    图片缩略图的位置对应图片的顺序
     */
    private void showGallery(int position, String[] urls, List<Rect> rects, int zoom) {
        View view = webView.getView();
        // 根据缩放程度修正图片坐标
        for (int i = 0; i < rects.size(); i++) {
            Rect rect = rects.get(i);
            // The ratio is the same on every pass; for example, width 720 and zoom 360 give 2, so
            // (5,5,50,50) becomes (10,10,100,100).
            float ratio = view.getWidth() * 1f / zoom;
            rect.set((int) (rect.left * ratio), (int) (rect.top * ratio),
                    (int) (rect.right * ratio), (int) (rect.bottom * ratio));
        }
        // 显示图片的最外层视图
        Activity activity = cordova.getActivity();
        FrameLayout layout = activity.findViewById(R.id.preview_layout);
        // 运行在UI线程，找到与Web页面相同的图片元素，并移动到相同位置
        // 找不到就新增，将ImageView填充到最外层视图里面
        activity.runOnUiThread(() -> showGalleryAnimated(activity, layout, view, rects, position, urls));
    }

    /**
     * rects is the list already scaled by showGallery; it is changed in place here as well.
     */
    private void showGalleryAnimated(Activity activity, FrameLayout layout, View view, List rects, int position, String[] urls) {
        // Reuses the shared_preview ImageView, or adds one with default layout parameters.
        ImageView sharedView = activity.findViewById(R.id.shared_preview);
        if (sharedView == null) {
            sharedView = new ImageView(activity);
            sharedView.setId(R.id.shared_preview);
            layout.addView(sharedView);
        }
        final ImageView finalSharedView = sharedView;

        Rect visibleRect = new Rect();
        view.getLocalVisibleRect(visibleRect);

        int[] viewLocation = new int[2];
        view.getLocationOnScreen(viewLocation);
        int[] layoutLocation = new int[2];
        layout.getLocationOnScreen(layoutLocation);
        // Every Rect is shifted, not just the tapped one, because openGallery later moves the
        // ImageView onto whichever image the gallery shows.
        for (Object r : rects) {
            Rect rect = (Rect) r;
            rect.offset(0, layoutLocation[0] - viewLocation[0] - visibleRect.top);
        }

        Rect initRect = (Rect) rects.get(position);
        // Copies the tapped rect so initRect keeps its layout coordinates. The copy is shifted by
        // viewLocation[0] plus the visible top to pick the area of the web view to capture.
        Rect rect = new Rect(initRect);
        rect.offset(0, viewLocation[0] + visibleRect.top);
        // The captured thumbnail becomes the image shown during the transition into the gallery.
        Bitmap bitmap = captureBitmap(view, rect);
        List finalRects = rects;
        animateToRect(sharedView, initRect, new int[]{0, 0}, () ->
                openGallery(activity, finalSharedView, finalRects, urls, bitmap, position));
    }

    private void openGallery(Activity activity, ImageView fixedView, List rects, String[] urls,
                             Bitmap bitmap, int position) {
        // Shared-element callbacks exist from Lollipop on; earlier versions launch the gallery
        // without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ShowGalleryActivity.launchWithBitmap(activity, fixedView, bitmap, position, urls,
                    new SharedElementCallback() {
                        @Override
                        public void onMapSharedElements(List<String> names,
                                                        Map<String, View> sharedElements) {
                            super.onMapSharedElements(names, sharedElements);
                            Intent intent;
                            // A host implementing IntentProvider may supply an intent whose
                            // "position" extra says which image is showing, defaulting to 0.
                            if (activity instanceof IntentProvider) {
                                intent = ((IntentProvider) activity).provideIntent();
                            } else {
                                intent = null;
                            }
                            if (intent != null) {
                                int initPos = intent.getIntExtra("position", 0);
                                // Drops the default mapping so the only shared element is
                                // fixedView, moved onto that image's rect.
                                sharedElements.clear();
                                names.clear();
                                animateToRect(fixedView, (Rect) rects.get(initPos),
                                        new int[]{0, 0}, () -> {
                                        });
                                // The transition name joins URL and index, so a URL "a.jpg" at
                                // index 2 gives "a.jpg:2".
                                ViewCompat.setTransitionName(fixedView, urls[initPos] + ":" + initPos);
                                String transitionName = ViewCompat.getTransitionName(fixedView);
                                names.add(transitionName);
                                sharedElements.put(transitionName, fixedView);
                            }
                        }
                    });
        } else {
            ShowGalleryActivity.launchWithBitmap(activity, fixedView, bitmap, position, urls, null);
        }
    }

    private Bitmap captureBitmap(View view, Rect area) {
        // RGB_565 stores two bytes per pixel and no alpha. createBitmap throws
        // IllegalArgumentException when the area's width or height is 0.
        Bitmap screenshot = Bitmap.createBitmap(area.width(), area.height(), Bitmap.Config.RGB_565);
        Canvas c = new Canvas(screenshot);
        // Moves the area's top-left corner to the bitmap's origin. For example, area
        // (0,200,300,500) yields a 300×300 bitmap of view rows 200 to 499.
        c.translate(-area.left, -area.top);
        view.draw(c);
        return screenshot;
    }

    /**
     * Run by animateToRect once the view has been scaled and moved.
     */
    interface AnimationCallback {
        void onCallback();
    }

    private void animateToRect(View view, Rect rect, int[] pivots, AnimationCallback callback) {
        // A view not yet laid out has no size to scale against, so this waits for a layout pass.
        // The listener removes itself once width or height is non-zero and then retries.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            view.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (view.getWidth() != 0 || view.getHeight() != 0) {
                                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                animateToRect(view, rect, pivots, callback);
                            }
                        }
                    });
            return;
        }
        // The scale is the target size over the current size. A 300×200 rect on a 600×400 view
        // gives 0.5 and 0.5; with pivot 0,0 the scaling is anchored at the top-left, so the
        // translation equals rect.left and rect.top.
        float scaleX = rect.width() * 1f / view.getWidth();
        float scaleY = rect.height() * 1f / view.getHeight();
        setViewScale(view, scaleX, scaleY, pivots[0], pivots[1]);
        if (view.getTranslationX() != rect.left) view.setTranslationX(rect.left);
        if (view.getTranslationY() != rect.top) view.setTranslationY(rect.top);
        // The callback runs right away on the same thread; nothing here animates over time.
        callback.onCallback();
    }

    private void setViewScale(View view, float scaleX, float scaleY, float pivotX, float pivotY) {
        // When both factors are 1, the scale and pivot are left exactly as they were.
        if (scaleX == 1 && scaleY == 1) {
            return;
        }
        if (scaleX != view.getScaleX()) {
            view.setPivotX(pivotX);
            view.setScaleX(scaleX);
        }
        if (scaleY != view.getScaleY()) {
            view.setPivotY(pivotY);
            view.setScaleY(scaleY);
        }
    }

    /**
     * Request codes that let onActivityResult tell the logout, download and camera children apart.
     */
    private static final int LOGOUT_REQ_CODE = 4128;
    private static final int DOWNLOAD_REQ_CODE = 4130;
    private static final int CAMERA_REQ_CODE = 909;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == LOGOUT_REQ_CODE) {
            Log.d("GeneralPlugin", "onActivityResult: ");
            // Without a result intent there is no callback id to look up, so nothing is sent.
            if (intent == null) {
                return;
            }
            CallbackContext callbackContext = takeCallback(intent.getStringExtra("callbackId"));
            if (callbackContext == null) {
                return;
            }
            // Cleared only once the matching callback is found, which allows the next logout.
            // RESULT_OK maps to OK and any other code to ERROR.
            logoutCallbackId = null;
            PluginResult pluginResult;
            if (resultCode == Activity.RESULT_OK) {
                pluginResult = new PluginResult(PluginResult.Status.OK);
            } else {
                pluginResult = new PluginResult(PluginResult.Status.ERROR);
            }
            pluginResult.setKeepCallback(true);
            callbackContext.sendPluginResult(pluginResult);
        } else if (requestCode == DOWNLOAD_REQ_CODE) {
            if (intent == null) {
                return;
            }
            PluginResult pluginResult;
            // 下载页以结果码1表示成功
            if (1 == resultCode) {
                String mimeType = intent.getStringExtra("mime");
                String path = intent.getStringExtra("downLoadPath");
                // Only image MIME types are inserted into MediaStore and scanned so they appear in
                // the gallery; other files are just reported.
                if (mimeType != null && mimeType.toLowerCase().startsWith("image")) {
                    final Activity activity = this.cordova.getActivity();
                    final File file = new File(path);

                    try {
                        MediaStore.Images.Media.insertImage(activity.getContentResolver(), file.getAbsolutePath(),
                                file.getName(), null);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }

                    // From KitKat on, the single file is scanned; older versions broadcast
                    // MEDIA_MOUNTED for its parent directory.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        MediaScannerConnection.scanFile(activity, new String[]{file.getAbsolutePath()}, null, (String path1, Uri uri) -> {
                            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            mediaScanIntent.setData(uri);
                            activity.sendBroadcast(mediaScanIntent);
                        });
                    } else {
                        String relationDir = file.getParent();
                        File file1 = new File(relationDir);
                        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                                Uri.fromFile(file1.getAbsoluteFile())));
                    }
                }
                CallbackContext callbackContext = takeCallback(intent.getStringExtra("callbackId"));
                if (callbackContext != null) {
                    // The payload is {"code":1,"message":"下载成功","result":path}.
                    pluginResult = new PluginResult(PluginResult.Status.OK, buildJsonResponse(resultCode, "下载成功", path));
                    pluginResult.setKeepCallback(true);
                    callbackContext.sendPluginResult(pluginResult);
                }
            } else {
                CallbackContext callbackContext = takeCallback(intent.getStringExtra("callbackId"));
                if (callbackContext != null) {
                    // JSONObject.put with a null value removes the key, so the failure payload has
                    // only code and message.
                    pluginResult = new PluginResult(PluginResult.Status.ERROR, buildJsonResponse(resultCode, "下载失败", null));
                    pluginResult.setKeepCallback(true);
                    callbackContext.sendPluginResult(pluginResult);
                }
            }
        }

        // A separate check, not part of the chain above, handles the camera's result.
        if (requestCode == CAMERA_REQ_CODE) {
            // Cancel or failure sends ERROR to the waiting caller and clears it, so no upload
            // follows.
            if (resultCode != Activity.RESULT_OK) {
                CallbackContext callbackContext = pendingCallback;
                pendingCallback = null;
                if (callbackContext != null) {
                    PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR);
                    pluginResult.setKeepCallback(true);
                    callbackContext.sendPluginResult(pluginResult);
                }
                return;
            }

            // On Android Q and later, recordedVideo copies the MediaStore row into a cache file
            // first.
            File videoFile = recordedVideo();
            String downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
            // The output goes to public Downloads, named VID_ plus a yyyyMMdd_HHmmss timestamp in
            // the device's primary locale, plus .mp4.
            String compressedPath = downloadsDir + File.separator + "VID_" +
                    new SimpleDateFormat("yyyyMMdd_HHmmss", getCurrentLocale()).format(new Date()) + ".mp4";

            // On successful compression the smaller file is uploaded; on failure the original
            // recording is uploaded instead. resultCode here is always RESULT_OK.
            VideoCompress.compressVideoLow(videoFile.getAbsolutePath(), compressedPath, new VideoCompress.CompressListener() {
                @Override
                public void onStart() {
                    showLoading("压缩中...");
                }

                @Override
                public void onSuccess() {
                    showLoading("上传中...");
                    uploadImage(compressedPath, resultCode);
                }

                @Override
                public void onFail() {
                    showLoading("上传中...");
                    uploadImage(videoFile.getAbsolutePath(), resultCode);
                }

                @Override
                public void onProgress(float percent) {
                }
            });
        }
    }

    // From Android 10 on videoPath is the MediaStore row the camera filmed into: copy it to a file
    private File recordedVideo() {
        // A plain path from before Android Q is used as it is.
        if (!videoPath.startsWith(ContentResolver.SCHEME_CONTENT)) {
            return new File(videoPath);
        }
        // The cache file is named from the URI's last path segment plus ".mp4".
        File videoFile = new File(cordova.getActivity().getCacheDir(), Uri.parse(videoPath).getLastPathSegment() + ".mp4");
        try (InputStream in = cordova.getActivity().getContentResolver().openInputStream(Uri.parse(videoPath));
             OutputStream out = new FileOutputStream(videoFile)) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns -1 at end of stream.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // The file is returned even when the copy throws, whatever it holds at that point.
            e.printStackTrace();
        }
        return videoFile;
    }

    private void uploadImage(String path, int resultCode) {
        // Uses the page-supplied path from uploadRecognition when set, otherwise the default OCR
        // upload path, both on ApiClient.BASE_URL.
        String url = TextUtils.isEmpty(ocrRequestUrl) ? ApiClient.BASE_URL + "/bus/core/tongfang/uploadOCR4App":
                ApiClient.BASE_URL + ocrRequestUrl;
        ApiClient.getService().uploadFile(url,
                        RequestBodies.fromFiles(Collections.singletonList(new File(path))))
                .compose(ApiTransformer.applySchedulers())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object json) throws Exception {
                        // The loading view is removed before checking the activity, so it goes
                        // away even if the activity is finishing.
                        dismissLoading();
                        Activity activity = cordova.getActivity();
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        if (pendingCallback != null) {
                            // The response goes through JSON into a Map, where numbers can come
                            // back as doubles. An httpCode of 200.0 becomes the string "200.0",
                            // then the int 200.
                            Map map = JsonUtils.getInstance().fromJson(JsonUtils.getInstance().toJson(json), Map.class);
                            map.put("httpCode", Double.valueOf(String.valueOf(map.get("httpCode"))).intValue());
                            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, JsonUtils.getInstance().toJson(map));
                            pluginResult.setKeepCallback(true);
                            pendingCallback.sendPluginResult(pluginResult);
                        }
                        // Cleared after the result so each upload answers its caller once.
                        pendingCallback = null;
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        onError(throwable);
                    }

                    public void onError(Throwable e) throws Exception {
                        dismissLoading();
                        if (pendingCallback != null) {
                            // The code field carries resultCode, Activity.RESULT_OK (-1) on this
                            // path, with a failure message and no result key.
                            PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR, buildJsonResponse(resultCode, "上传失败", null));
                            pluginResult.setKeepCallback(true);
                            pendingCallback.sendPluginResult(pluginResult);
                        }
                        pendingCallback = null;
                    }

                });
    }

    private Locale getCurrentLocale() {
        Configuration config = cordova.getActivity().getResources().getConfiguration();

        // LocaleList arrived in API 24, so older versions read the single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Android 7.0及以上使用getLocales()
            return getLocaleFromLocales(config);
        } else {
            // Android 7.0以下使用locale字段
            return getLocaleLegacy(config);
        }
    }

    @SuppressWarnings("deprecation")
    public static Locale getLocaleLegacy(Configuration config) {
        return config.locale;
    }

    @TargetApi(Build.VERSION_CODES.N)
    public static Locale getLocaleFromLocales(Configuration config) {
        // 取主要语言环境
        LocaleList localeList = config.getLocales();
        // Index 0 is the user's top preferred locale.
        return localeList.get(0);
    }

    @Override
    public void onPause(boolean multitasking) {
        super.onPause(multitasking);
    }

    @Override
    public void onResume(boolean multitasking) {
        super.onResume(multitasking);
    }

    /**
     * Builds the {code, message, result} string used by download and upload replies, or "{}" if
     * building fails.
     */
    private String buildJsonResponse(int code, String message, Object result) {
        JSONObject jsonResult = new JSONObject();
        try {
            jsonResult.put("code", code);
            jsonResult.put("message", message);
            jsonResult.put("result", result);
            return jsonResult.toString();
        } catch (Exception e) {
            return "{}";
        }
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions,
                                   int[] grantResults) throws JSONException {
        // Forwards the outcome to the empty newer hook and to the helper, which decides whether to
        // call onPermissionGranted.
        super.onRequestPermissionResult(requestCode, permissions, grantResults);
        onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    // Cordova's newer permission callback and PermissionCallback's hook, one method: nothing to add.
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onDestroy() {
        // Clears every cached download or logout callback, so results arriving after destroy find
        // no caller.
        super.onDestroy();
        // 清除回调
        callbackCache.evictAll();
    }

    /**
     * Does nothing, so cached callbacks, open dialogs and pending state survive a page reset.
     */
    @Override
    public void onReset() {
    }
}
