/*
 * Exposes native Android actions to JavaScript running in a DCloud webview: each public method
 * taking an IWebview and a JSONArray is called from script with its arguments, where index 0 is
 * usually a callback id that JSUtil.execCallback answers. Push bindings store the calling webview
 * and callback id in the shared PushContext singleton. Image saving spans two steps: downloadImage
 * keeps the URL in a field and asks for storage permission, and permissionGrant later fetches and
 * writes the file. Dialog clicks answer by running a global JavaScript function with an escaped
 * flag instead of a callback id.
 */
package com.briterel.wtsbxw.webview;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.briterel.wtsbxw.PDFViewActivity;
import com.briterel.wtsbxw.push.PushContext;
import com.briterel.wtsbxw.push.PushManager;
import com.briterel.wtsbxw.util.AliManUtil;
import com.briterel.wtsbxw.util.FileUtils;
import com.briterel.wtsbxw.util.NotchCheck;
import com.briterel.wtsbxw.util.PermissionUtils;
import com.briterel.wtsbxw.view.CustomCommonDialog;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class JsFeatureImpl extends StandardFeature {
    private static final String TAG = "JsFeatureImpl";

    public JsFeatureImpl() {
    }

    // 收到Push消息 bindMessageReceiveEvent
    public void bindMessageReceiveEvent(IWebview pushMessageCallBackWebView, JSONArray array) {
        // Overwrites the callback id and webview held by the PushContext singleton, so only the
        // most recent binding receives later push messages.
        String callbackId = array.optString(0);
        PushContext pushContext = PushContext.getPushContext();
        pushContext.pushMessageCallBackId = callbackId;
        pushContext.pushMessageCallBackWebView = pushMessageCallBackWebView;
    }

    // 点击Push通知 bindNoticeClickEvent
    public void bindNoticeClickEvent(IWebview pushNoticeClickCallBackWebView, JSONArray array) {
        // Works like bindMessageReceiveEvent but fills the notice-click fields, so binding again
        // replaces the previous click listener.
        String callbackId = array.optString(0);
        PushContext pushContext = PushContext.getPushContext();
        pushContext.pushNoticeClickCallBackId = callbackId;
        pushContext.pushNoticeClickCallBackWebView = pushNoticeClickCallBackWebView;
    }

    // 获取PushID getPushId(callback)
    public void getPushId(IWebview webview, JSONArray array) {
        // Answers the callback at once with whatever PushManager.getDeviceId() returns.
        String callbackId = array.optString(0);
        JSUtil.execCallback(webview, callbackId, PushManager.getDeviceId(), JSUtil.OK, true);
    }

    public void getPushMessageTmp(IWebview webview, JSONArray array) {

    }

    // 通知列表缓存
    public void getPushNotiTmp(IWebview webview, JSONArray array) {
        // Reads the cached notifications from push_noti_tmp in the app's external files directory.
        String callbackId = array.optString(0);
        File externalFilesDir = webview.getContext().getExternalFilesDir(null);
        File file = new File(externalFilesDir, "push_noti_tmp");
        List<String> lines = FileUtils.readFileByLine(file);
        // The file is deleted before the empty check, so each cached line is delivered at most
        // once and a read with no lines still clears it.
        FileUtils.deleteFile(file);
        // With a missing or empty file the callback is never invoked, so the script gets no reply
        // at all.
        if (lines == null || lines.isEmpty()) {
            return;
        }
        // Each line becomes one string element, so a file with lines "a" and "b" is returned as
        // ["a","b"].
        JSONArray result = new JSONArray();
        for (String line : lines) {
            result.put(line);
        }
        JSUtil.execCallback(webview, callbackId, result, JSUtil.OK, true);
    }

    public void adsCallBack() {

    }

    // js调用传递pdfUrl打开pdf页面
    public void readPdf(IWebview pWebview, JSONArray array) {
        // Index 0 is read but never answered; index 1 is passed to PDFViewActivity as the "url"
        // extra.
        String callbackId = array.optString(0);
        String pdfUrl = array.optString(1);
        Intent pdfIntent = new Intent(pWebview.getActivity(), PDFViewActivity.class);
        pdfIntent.putExtra("url", pdfUrl);
        pdfIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        pWebview.getActivity().startActivity(pdfIntent);
    }

    // 获得存储权限后下载图片并保存到本地Image文件夹
    private PermissionUtils.PermissionGrant permissionGrant = new PermissionUtils.PermissionGrant() {
        @Override
        public void onPermissionGranted(int requestCode) {
            // Runs only after PermissionUtils reports a grant, and reads mImageUrl at that moment,
            // so it loads whatever URL the latest downloadImage call stored. mApplicationContext
            // is inherited from StandardFeature.
            Glide.with(mApplicationContext)
                    .load(mImageUrl)
                    .asBitmap()
                    .toBytes()
                    .into(new SimpleTarget<byte[]>() {
                        @Override
                        public void onResourceReady(byte[] bytes, GlideAnimation<? super byte[]> glideAnimation) {
                            try {
                                // The file name is the current time in milliseconds, so repeated
                                // saves do not overwrite each other; the Image folder sits at the
                                // root of external storage.
                                String dirPath = Environment.getExternalStorageDirectory().getCanonicalPath() + "/Image/" + System.currentTimeMillis() + ".png";
                                if(saveFileToSD(dirPath, bytes)) {
                                    // The media-scanner broadcast makes the new file visible to
                                    // gallery apps; the toast appears only when saveFileToSD
                                    // returns true.
                                    mApplicationContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(dirPath))));
                                    Toast.makeText(mApplicationContext, "图片已保存至Image文件夹", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                // Any failure is only printed, so the user sees no message and the
                                // script is never told.
                                e.printStackTrace();
                            }
                        }
                    });
        }
    };

    // 判断是否具有直接安装应用程序的权限
    public void checkInstallPermission(IWebview webview, JSONArray array) {
        // Replies "1" when installs are allowed and "0" when not. Below Android 8.0 no per-app
        // permission exists, so the answer is always "1".
        String callbackId = array.optString(0);
        //Android8.0以上需要授权
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean installAllowed = mApplicationContext.getPackageManager().canRequestPackageInstalls();
            if (!installAllowed) {
                //跳转至“安装未知应用”权限界面，引导用户开启权限
                Toast.makeText(mApplicationContext, "请打开\"梧桐保险网\"的允许安装未知来源应用的权限", Toast.LENGTH_SHORT).show();
                // Opens the settings screen and returns "0" right away without waiting for the
                // user's choice, so the script has to check again afterward.
                startInstallPermissionSettingActivity(mApplicationContext);
                JSUtil.execCallback(webview, callbackId, "0", JSUtil.OK, true);
            } else {
                JSUtil.execCallback(webview, callbackId, "1", JSUtil.OK, true);
            }
        } else {
            JSUtil.execCallback(webview, callbackId, "1", JSUtil.OK, true);
        }
    }

    // js调用传递path的apk安装
    public void installApk(IWebview webview, JSONArray array) {
        // Does nothing, and never replies, when the activity is null or finishing. Index 1 is the
        // path of an APK file already on the device.
        Activity activity = webview.getActivity();
        if (activity != null && !activity.isFinishing()) {
            String callbackId = array.optString(0);
            String path = array.optString(1);
            // app缓存目录/apk/  目录不存在新建
            File outsideDir = new File(activity.getExternalFilesDir(null).getPath() + "/apk/");
            outsideDir.mkdirs();
            // Copies the APK into the app's own external files directory under apk/, where
            // destFile points, so that FileProvider can share it.
            FileUtils.copyFile(path, outsideDir.getPath());
            File file = new File(path);
            File destFile = new File(outsideDir, file.getName());
            // 安装app弹框
            Intent intent = new Intent(Intent.ACTION_VIEW);
            File apkFile = new File(path);
            Uri apkUri;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                apkUri = FileProvider.getUriForFile(webview.getActivity(), "com.briterel.wtsbxw.fileprovider", destFile);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                apkUri = Uri.fromFile(apkFile);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            activity.startActivity(intent);
        }
    }

    // js调用传递的imageUrl保存图片到本地Image文件夹中
    private String mImageUrl = null;
    public void downloadImage(IWebview webview, JSONArray array) {
        // Index 1 is stored in mImageUrl for permissionGrant to use later; index 0 is read but
        // never answered.
        String callbackId = array.optString(0);
        mImageUrl = array.optString(1);
        String[] permissons = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
        };
        // Request code 1 asks for both read and write external storage; the download begins only
        // in permissionGrant's callback.
        PermissionUtils.requestPermissions(webview.getActivity(), 1, permissons, permissionGrant);
    }
    /**
     * Opens the system screen where the user can allow this app to install unknown apps; callers
     * check the API level first.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startInstallPermissionSettingActivity(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Returns false without writing when external storage is not mounted. Missing parent folders
     * are created first, and any write error is thrown to the caller.
     */
    public boolean saveFileToSD(String path, byte[] data) throws Exception {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {// 如果SD卡已准备好
            File file = new File(path);
            if (!file.exists()) {
                file.getParentFile().mkdirs();
            }
            FileOutputStream fos = new FileOutputStream(path);// 获取文件输出流
            fos.write(data);// 将byte数据写入文件
            fos.close();// 关闭文件输出流
            return true;
        } else {
            return false;
        }
    }

    /**
     * Both templates put the flag inside a double-quoted JavaScript string literal, so the flag
     * must be escaped before it is formatted in.
     */
    private final static String DIALOG_CLICK_FUNCTION1 = "javascript:receiveDialogLeftCallback(\"%s\")";
    private final static String DIALOG_CLICK_FUNCTION2 = "javascript:receiveDialogRightCallback(\"%s\")";
    /**
     * Reads title, message, flag and button labels from indices 1 to 5. Each button is added only
     * when its label is non-empty, and a click dismisses the dialog and calls the left or right
     * JavaScript function with the same flag.
     */
    public void showDialog(final IWebview webview, JSONArray array) {
        final String title = array.optString(1);
        final String message = array.optString(2);
        final String flag = escapeJsString(array.optString(3));
        final String leftBtn = array.optString(4);
        final String rightBtn = array.optString(5);
        CustomCommonDialog.Builder builder = new CustomCommonDialog.Builder(webview.getActivity());
        builder.setTitle(title).setMessage(message);
        if(leftBtn != null && leftBtn.length() != 0) {
            builder.setNegativeButton(leftBtn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    //调用JS代码
                    String js = String.format(DIALOG_CLICK_FUNCTION1, flag);
                    webview.executeScript(js);
                }
            });
        }
        if(rightBtn != null && rightBtn.length() != 0) {
            builder.setPositiveButton(rightBtn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    //调用JS代码
                    String js = String.format(DIALOG_CLICK_FUNCTION2, flag);
                    webview.executeScript(js);
                }
            });
        }
        builder.create().show();
    }

    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_' || c == '-' || c == '.') {
                sb.append(c);
            } else {
                sb.append('\\').append('u').append(String.format("%04x", (int) c));
            }
        }
        return sb.toString();
    }

    // js调用 判断当前连接的手机是否是刘海屏callback为回调的js函数，bool类型
    public void notchCheck(IWebview webview, JSONArray array) {
        // Returns without a reply when no arguments are given; otherwise answers "true" or "false"
        // from NotchCheck.hasNotch.
        if (array == null || array.length() == 0) {
            return;
        }
        Context context = webview.getContext();
        String callbackId = array.optString(0);
        boolean isNotch = NotchCheck.hasNotch(context);
        JSUtil.execCallback(webview, callbackId, isNotch + "", JSUtil.OK, true);
    }

    /**
     * Replies with one string of three values joined by "--", e.g. "false--72--0": the force_black
     * global setting equal to 1, the status bar height and the notch width in pixels.
     */
    public void minotchHeight(IWebview webview, JSONArray array) {
        if (array == null || array.length() == 0) {
            return;
        }
        Context context = webview.getContext();
        String callbackId = array.optString(0);
        boolean isForceWhite = false;
        // getIdentifier returns 0 when the system defines no such dimension, so the height, and
        // below the notch width, then stays 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = 0;
        if(resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        int notchWidthId = context.getResources().getIdentifier("notch_width", "dimen", "android");
        int noteWidth = 0;
        if(notchWidthId > 0) {
            noteWidth = context.getResources().getDimensionPixelSize(notchWidthId);
        }
        isForceWhite = (Settings.Global.getInt(context.getContentResolver(), "force_black", 0) == 1);
        JSUtil.execCallback(webview, callbackId, isForceWhite + "--" + statusBarHeight + "--" + noteWidth, JSUtil.OK, true);
    }

    // 阿里云打点
    public void dot(IWebview webview, JSONArray array) {
        // Index 1 must be an array whose element 0 names the event and whose other elements are
        // event fields; a missing array or an unknown name records nothing.
        if (array == null || array.length() == 0) {
            return;
        }
        Context context = webview.getContext();
        JSONArray dotArray = array.optJSONArray(1);
        if (dotArray == null) {
            return;
        }
        String dotType = dotArray.optString(0);
        // 注册成功
        if ("register".equals(dotType)) {
            AliManUtil.userRegister(context, dotArray.optString(1));
        }
        // 登陆成功
        else if ("login".equals(dotType)) {
            String nickName = dotArray.optString(1);
            // The same value is given twice to updateUserAccount.
            AliManUtil.updateUserAccount(context, nickName, nickName);
        }
        // 下载
        else if ("download".equals(dotType)) {
            AliManUtil.customHitForAction("下载", 0, "下载", null);
        }
        // 安装
        else if ("install".equals(dotType)) {
            AliManUtil.customHitForAction("安装", 0, "安装", null);
        }
        // pv 进入产品详情页面 pageName 页面名称 productId 产品id durationTime 停留时间
        else if ("product_details".equals(dotType)) {
            String pageName = dotArray.optString(1);
            String productId = dotArray.optString(2);
            // optLong returns 0 when the stay time is missing or not a number.
            long durationTime = dotArray.optLong(3);
            Map<String, String> map = new HashMap<>();
            map.put("productId", productId);
            AliManUtil.pageHit(pageName, durationTime, map);
        }
        // 立即购买 userName 用户账号 productTag 产品标签（名称）
        else if ("buy_now".equals(dotType)) {
            String productTag = dotArray.optString(2);
            String userName = dotArray.optString(1);
            Map<String, String> map = new HashMap<>();
            map.put("userName", userName);
            map.put("productTag", productTag);
            // For buy_now, share and sign, the event name itself is used as both the action and
            // label strings.
            AliManUtil.customHitForAction(dotType, 0, dotType, map);
        }
        // 分享 userName 用户账号 shareUrl 分享的网址链接
        else if ("share".equals(dotType)) {
            String userName = dotArray.optString(1);
            String shareUrl = dotArray.optString(2);
            Map<String, String> map = new HashMap<>();
            map.put("userName", userName);
            map.put("shareUrl", shareUrl);
            AliManUtil.customHitForAction(dotType, 0, dotType, map);
        }
        // 签到 userName 用户账号
        else if ("sign".equals(dotType)) {
            String userName = dotArray.optString(1);
            Map<String, String> map = new HashMap<>();
            map.put("userName", userName);
            AliManUtil.customHitForAction(dotType, 0, dotType, map);
        }
    }
}
