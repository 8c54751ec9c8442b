/*
 * Wraps the WeChat open SDK for Android to handle login authorization, sharing of web pages,
 * images and mini programs, payment, launching mini programs, and the server login that follows a
 * successful authorization. The login, payment and launch methods and the scene-level share
 * methods create a fresh IWXAPI, then check installation, the supported API level and app
 * registration in that order; the first failure goes to the ResultCallback if one is given, or
 * else to a Toast. Share messages are built on a new background thread because their images are
 * downloaded from URLs. The instance half keeps a loading dialog and a login subscription:
 * WXLoginBroadcastReceiver receives the authorization result, closes the dialog and passes a
 * successful code to loginWithCode, which posts it to the server and finishes the activity on
 * success.
 */
package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.briterel.wtsbxw.R;
import com.briterel.wtsbxw.entry.User;
import com.briterel.wtsbxw.entry.event.LoginEvent;
import com.briterel.wtsbxw.ui.activities.BindPhoneActivity;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 微信 api
 */

public class WeChatSdkHelper {

    /**
     * 微信操作结果回调
     */

    public interface ResultCallback {
        /**
         * Receives a status string from login, payment and launch, and null from shareContent;
         * shareContent calls it as soon as the background send thread starts, before the message
         * reaches WeChat.
         */
        void onSuccess(Object result);

        /**
         * Failure paths call this instead of showing a Toast and then return, so within one call
         * it follows no earlier onSuccess.
         */
        void onFailure(String error);
    }

    /**
     * 拉起微信登录授权
     *
     * @param weChatCallBack
     */
    public static void loginWeChat(final Activity activity, final ResultCallback weChatCallBack) {
        // IWXAPI 是第三方app 和 微信通信的 openapi 接口
        final IWXAPI api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", true);
        // The checks run in a fixed order (installed, API level, registration), and the first one
        // that fails ends the call.
        if (!api.isWXAppInstalled()) {
            if (weChatCallBack != null) {
                weChatCallBack.onFailure("您还未安装微信");
            } else {
                Toast.makeText(activity, "您还未安装微信", Toast.LENGTH_SHORT).show();
            }
            return;

        }
        if (!isSendApiSupported(api)) {
            if (weChatCallBack != null) {
                weChatCallBack.onFailure("您的微信版本过低请升级后重试");
            } else {
                Toast.makeText(activity, "您的微信版本过低请升级后重试", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        //将应用的appId 注册到微信
        boolean success = api.registerApp("YOUR_WECHAT_APP_ID");
        if (!success) {
            if (weChatCallBack != null) {
                weChatCallBack.onFailure("");
            } else {
                Toast.makeText(activity, "", Toast.LENGTH_SHORT).show();
            }
            return;
        }

        // send oauth request
        final SendAuth.Req req = new SendAuth.Req();
        // The scope "snsapi_userinfo" asks for user-info authorization; WeChat echoes the state
        // string back in its authorization response.
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        // sendReq only reports whether the request was handed to WeChat; the authorization code
        // arrives later in WeChat's response, not from this call.
        boolean sendSuccess = api.sendReq(req);
        if (!sendSuccess) {
            if (weChatCallBack != null) {
                weChatCallBack.onFailure("拉起微信登录失败");
            } else {
                Toast.makeText(activity, "拉起微信登录失败", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // Success here means WeChat was opened for authorization, not that the user agreed.
        if (weChatCallBack != null) {
            weChatCallBack.onSuccess("正在拉起微信登录");

        }
    }


    public static void shareWebpageByScene(final Activity activity, int scene,
                                           final String url, final String title,
                                           final String description, final String thumbUrl,
                                           ResultCallback callback) {
        IWXAPI api = ensureWeChatReady(activity, callback);
        if (api == null) return;

        // Scene 1 is the timeline and 0 is a chat session, matching the SDK's scene constants; any
        // other value sends nothing. On both send paths the callback gets no success call, only
        // failures reported by ensureWeChatReady.
        if (scene == 1) {
            shareWebpage(activity, api, title, description, url, thumbUrl, 1);

        } else if (scene == 0) {
            shareWebpage(activity, api, title, description, url, thumbUrl, 0);

        }

    }

    /**
     * 发送分享到朋友或朋友圈的内容
     *
     * @param activity
     * @param type         分享的类型
     * @param url          如果分享内容是H5，分享 url
     * @param title        标题
     * @param description  描述
     * @param thumbUrl     分享小缩略图
     * @param scene        "WXSceneSession"  分享给好友    "WXSceneTimeline" 分享给朋友圈
     * @param miniAppId    小程序的 Id
     * @param miniAppPath  小程序对应的Id下的路径
     * @param weChatCallBack 分享结果的回调
     */
    public static void shareContent(final Activity activity,
                                    final String type,
                                    final String url,
                                    final String title,
                                    final String description,
                                    final String thumbUrl,
                                    final String scene,
                                    final String miniAppId,
                                    final String miniAppPath,
                                    final ResultCallback weChatCallBack) {
        // A null result means the failure was already reported, or the activity was null or
        // finishing and nothing was reported at all.
        IWXAPI wxAPI = ensureWeChatReady(activity, weChatCallBack);
        if (wxAPI == null) return;


        // The scene is compared as a string with the literal first, so a null scene reaches the
        // final else and gets onFailure without a send.
        if ("WXSceneSession".equals(scene)) {
            if ("".equals(type)) {
                sendWebpageToSession(activity, wxAPI, title, description, url, thumbUrl);

                if (weChatCallBack != null) {
                    weChatCallBack.onSuccess(null);
                }

            } else if ("".equals(type)) {
                sendMiniProgramToSession(activity, wxAPI, title, description, url, miniAppId, miniAppPath, thumbUrl);

                if (weChatCallBack != null) {
                    weChatCallBack.onSuccess(null);
                }

            } else if ("IMG".equals(type)) {
                // For "IMG", thumbUrl is the address of the full image being shared, not a
                // thumbnail. Any type matching no branch, including null, gets onFailure and
                // nothing is sent.
                sendImageToSession(activity, wxAPI, thumbUrl);

                if (weChatCallBack != null) {
                    weChatCallBack.onSuccess(null);
                }
            } else {
                if (weChatCallBack != null) {
                    weChatCallBack.onFailure("不支持的分享类型");
                }
            }

        } else if ("WXSceneTimeline".equals(scene)) {
            if ("".equals(type)) {
                sendWebpageToTimeline(activity, wxAPI, title, description, url, thumbUrl);

                if (weChatCallBack != null) {
                    weChatCallBack.onSuccess(null);
                }

            } else if ("".equals(type)) {
                sendMiniProgramToTimeline(activity, wxAPI, title, description, url, miniAppId, miniAppPath, thumbUrl);

                if (weChatCallBack != null) {
                    weChatCallBack.onSuccess(null);
                }

            } else if ("IMG".equals(type)) {
                sendImageToTimeline(activity, wxAPI, thumbUrl);

                if (weChatCallBack != null) {
                    weChatCallBack.onSuccess(null);
                }
            } else {
                if (weChatCallBack != null) {
                    weChatCallBack.onFailure("不支持的分享类型");
                }
            }
        } else {
            if (weChatCallBack != null) {
                weChatCallBack.onFailure("");
            }
        }
    }

    //方法在分享内容的时候需要使用
    private static IWXAPI ensureWeChatReady(Activity activity, ResultCallback callback) {
        // A null or finishing activity returns null without calling the callback, so callers stop
        // silently.
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        // The third argument turns on signature checking of the WeChat app; every call builds and
        // registers a new IWXAPI rather than reusing one.
        final IWXAPI api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", true);
        if (!api.isWXAppInstalled()) {
            if (callback != null) {
                callback.onFailure("您还未安装微信");
            } else {
                Toast.makeText(activity, "您还未安装微信", Toast.LENGTH_SHORT).show();
            }
            return null;
        }
        if (!isSendApiSupported(api)) {
            if (callback != null) {
                callback.onFailure("您的微信版本过低请升级后重试");
            } else {
                Toast.makeText(activity, "您的微信版本过低请升级后重试", Toast.LENGTH_SHORT).show();
            }
            return null;
        }
        //将应用的appId 注册到微信
        boolean success = api.registerApp("YOUR_WECHAT_APP_ID");
        if (!success) {
            if (callback != null) {
                callback.onFailure("");
            } else {
                Toast.makeText(activity, "", Toast.LENGTH_SHORT).show();
            }
            return null;
        }
        return api;
    }


    /**
     * 分享给好友的网页
     *
     * @param activity
     * @param api
     * @param title
     * @param description
     * @param webpageUrl  链接
     * @param thumbUrl    图片
     */
    public static void sendWebpageToSession(Context activity, IWXAPI api, String title, String description, String webpageUrl, String thumbUrl) {
        // Scene 0 sends to a chat session; shareWebpage does the work on a background thread.
        shareWebpage(activity, api, title, description, webpageUrl, thumbUrl, 0);
    }

    /**
     * 分享到朋友圈的网页
     *
     * @param context
     * @param api
     * @param title
     * @param description
     * @param webpageUrl  链接
     * @param thumbUrl    图片
     */
    public static void sendWebpageToTimeline(Context context, IWXAPI api, String title, String description, String webpageUrl, String thumbUrl) {
        shareWebpage(context, api, title, description, webpageUrl, thumbUrl, 1);
    }

    public static void shareImageByScene(final Activity activity, int scene, final String imgUrl, ResultCallback callback) {
        IWXAPI api = ensureWeChatReady(activity, callback);
        if (api == null) return;
        // Same numeric scene mapping as shareWebpageByScene: 1 is the timeline, 0 a session, and
        // other values send nothing and report nothing.
        if (scene == 1) {
            sendImageToTimeline(activity, api, imgUrl);

        } else if (scene == 0) {
            sendImageToSession(activity, api, imgUrl);

        }
    }

    /**
     * 分享到好友，URL 图片
     */
    public static void sendImageToSession(Context context, IWXAPI api, String imgUrl) {
        // Scene 0 is a chat session; the download and send happen on the thread started by
        // shareImage.
        shareImage(context, api, imgUrl, 0);
    }

    /**
     * 分享到微信朋友圈，URL
     *
     * @param context
     * @param imgUrl
     */

    public static void sendImageToTimeline(Context context, IWXAPI api, String imgUrl) {
        shareImage(context, api, imgUrl, 1);
    }

    public static void shareMiniProgramByScene(final Activity activity, int scene,
                                               final String title, final String description,
                                               final String url, final String userName,
                                               final String miniprogramPath, final String thumb,
                                               final ResultCallback weChatCallBack) {
        IWXAPI api = ensureWeChatReady(activity, weChatCallBack);
        if (api == null) return;
        // Scene 1 goes to the timeline, 0 to a session; the callback only hears about failures
        // from ensureWeChatReady.
        if (scene == 1) {
            sendMiniProgramToTimeline(activity, api, title, description, url, userName, miniprogramPath, thumb);
        } else if (scene == 0) {
            sendMiniProgramToSession(activity, api, title, description, url, userName, miniprogramPath, thumb);
        }
    }

    /**
     * 分享到好朋友的小程序
     *
     * @param activity
     * @param api
     * @param title
     * @param description
     * @param webpageUrl      小程序的URL
     * @param userName        原始id
     * @param miniprogramPath 小程序具体的路径param1=param1&param2=param2
     * @param thumbUrl        图片
     */
    public static void sendMiniProgramToSession(Context activity, IWXAPI api, String title,
                                                String description, String webpageUrl,
                                                String userName, String miniprogramPath,
                                                String thumbUrl) {
        // Uses the SDK constant for a chat session instead of the literal 0 used by the web page
        // and image helpers.
        shareMiniProgram(activity, api, title, description, webpageUrl, userName, miniprogramPath, thumbUrl, SendMessageToWX.Req.WXSceneSession);
    }

    /**
     * 分享到朋友圈的小程序
     *
     * @param activity
     * @param api
     * @param title
     * @param description
     * @param webpageUrl      小程序的URL
     * @param userName        原始id
     * @param miniprogramPath 小程序具体的路径param1=param1&param2=param2
     * @param thumbUrl        图片
     */
    public static void sendMiniProgramToTimeline(Context activity, IWXAPI api, String title,
                                                 String description, String webpageUrl,
                                                 String userName, String miniprogramPath,
                                                 String thumbUrl) {
        shareMiniProgram(
                activity, api, title, description, webpageUrl, userName, miniprogramPath, thumbUrl, SendMessageToWX.Req.WXSceneTimeline);
    }

    /**
     * 分享到小程序
     *
     * @param context
     * @param api
     * @param title
     * @param description
     * @param webpageUrl      小程序的URL
     * @param userName        原始id
     * @param miniprogramPath 小程序具体的路径param1=param1&param2=param2
     * @param thumbUrl        图片的URL
     * @param scene           0 发送到对话，1 发送到朋友圈
     */
    public static void shareMiniProgram(final Context context, final IWXAPI api,
                                        final String title, final String description,
                                        final String webpageUrl, final String userName,
                                        final String miniprogramPath, final String thumbUrl,
                                        final int scene) {
        // The whole build runs on a new thread because URL.openStream does network I/O, which
        // Android does not allow on the main thread; sendReq is also issued from that thread and
        // its result is ignored.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                WXMiniProgramObject miniProgramObject = new WXMiniProgramObject();
                //兼容低版本的网页链接
                miniProgramObject.webpageUrl = webpageUrl;
                //小程序原始id
                miniProgramObject.userName = userName;
                //小程序页面路径 param1=param1&param2=param2
                miniProgramObject.path = miniprogramPath;

                WXMediaMessage msg = new WXMediaMessage(miniProgramObject);
                msg.title = title; // 小程序消息title
                msg.description = description; // 小程序消息desc

                Bitmap thumb;
                try {
                    // Any exception while parsing the URL, downloading, decoding or scaling falls
                    // back to the launcher icon, so a message is still sent; a downloaded cover is
                    // scaled to 375 by 300 pixels.
                    URL picUrl = new URL(thumbUrl);
                    // 小程序消息封面图片
                    thumb = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(picUrl.openStream()), 375, 300, true);
                } catch (Exception e) {
                    thumb = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
                }
                // 设置缩略图
                msg.thumbData = createThumbnailPng(thumb, true);
                //执行微信分享的api
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = createTransactionId("MiniProgram");
                req.scene = scene;
                req.message = msg;
                api.sendReq(req);
            }
        };
        // Each call starts its own thread with no completion signal, so callers cannot learn
        // whether the share was sent.
        new Thread(runnable).start();
    }

    /**
     * 微信分享 url 作为图片路径
     *
     * @param context
     * @param imgUrl
     * @param scene   分享的位置
     */
    private static void shareImage(final Context context, final IWXAPI api,
                                   final String imgUrl, final int scene) {
        //需要开启子线程请求
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Any failure in this block, including a bad URL or download error, only
                    // prints the stack trace; nothing is sent and no callback is told, while
                    // shareContent has already reported success.
                    URL picUrl = new URL(imgUrl);
                    Bitmap bitmap = BitmapFactory.decodeStream(picUrl.openStream());
                    //初始化 WXImageObject
                    WXImageObject imgObj = new WXImageObject(bitmap);
                    //创建微信的消息，并将imgObject放到消息中
                    WXMediaMessage msg = new WXMediaMessage();
                    msg.mediaObject = imgObj;
                    //设置消息的缩略图
                    Bitmap bmp = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
                    bitmap.recycle();
                    msg.thumbData = createThumbnailJpeg(bmp, true);
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = createTransactionId("img");
                    req.message = msg;
                    req.scene = scene;
                    api.sendReq(req);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        new Thread(runnable).start();

    }

    /**
     * @param context
     * @param api
     * @param title
     * @param description
     * @param webpageUrl  网页链接
     * @param thumbUrl    图片
     * @param scene       分享的位置
     */
    private static void shareWebpage(final Context context, final IWXAPI api,
                                     final String title, final String description,
                                     final String webpageUrl, final String thumbUrl,
                                     final int scene) {
        // Same pattern as shareMiniProgram, but the downloaded thumbnail is scaled to 150 by 150
        // and encoded as JPEG, with the launcher icon as fallback on any exception.
        Runnable runnable = new Runnable() {
            public void run() {
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = webpageUrl;
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = title;
                msg.description = description;
                Bitmap thumb;
                try {
                    URL picUrl = new URL(thumbUrl);
                    thumb = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(picUrl.openStream()), 150, 150, true);
                } catch (Exception e) {
                    thumb = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
                }
                msg.thumbData = createThumbnailJpeg(thumb, true);
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = createTransactionId("webpage");
                req.message = msg;
                req.scene = scene;
                api.sendReq(req);
            }
        };
        new Thread(runnable).start();
    }

    private static String createTransactionId(String type) {
        // Prefixes the current time in milliseconds with the type, so "webpage" gives "webpage"
        // followed by the millisecond digits; a null type gives the digits alone. Two calls with
        // the same type in the same millisecond get the same id.
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();

    }

    /**
     * 确保请求的图片内容是 正方形
     *
     * @param bitmap
     * @param recycle
     * @return
     */
    public static byte[] createThumbnailJpeg(Bitmap bitmap, boolean recycle) {
        // Crops to a square whose side is the shorter edge, taken from the top-left corner rather
        // than the center: a 200 by 300 bitmap yields the 200 by 200 region starting at (0, 0).
        // Source and target rectangles are equal, so nothing is scaled.
        int width;
        int height;
        // 取较短一边的尺寸
        if (bitmap.getHeight() > bitmap.getWidth()) {
            width = bitmap.getWidth();
            height = bitmap.getWidth();
        } else {
            width = bitmap.getHeight();
            height = bitmap.getHeight();
        }
        // The source is drawn into this new ARGB_8888 bitmap before it may be recycled; recycling
        // it first would leave nothing to draw.
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawBitmap(bitmap, new Rect(0, 0, width, height), new Rect(0, 0, width, height), null);
        if (recycle) {
            bitmap.recycle();
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Encoded at JPEG quality 100; the cropped copy is freed once its bytes are in the stream.
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
        bmp.recycle();
        byte[] bytes = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            height = bitmap.getHeight();
            width = bitmap.getHeight();

        }
        return bytes;

    }

    /**
     * @param bitmap 要压缩的 bitmap 对象
     * @param recycle
     * @return
     */
    public static byte[] createThumbnailPng(Bitmap bitmap, boolean recycle) {
        // bitmap.compress，然后output.toByteArray 提取 byte 数据
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality value of 85; the bitmap is freed only
        // after compression has read it.
        bitmap.compress(Bitmap.CompressFormat.PNG, 85, output);
        if (recycle) {
            bitmap.recycle();
        }
        byte[] bytes = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * 微信消息的分享是否支持
     *
     * @param api
     * @return
     */
    private static boolean isSendApiSupported(IWXAPI api) {
        // Compares the API level reported by the installed WeChat with a fixed threshold; login,
        // sharing, payment and the version check use this test.
        return api.getWXAppSupportAPI() >= 570425345;
    }

    private static boolean isMiniProgramSupported(IWXAPI api) {
        // A separate, higher threshold used only before launching a mini program.
        return api.getWXAppSupportAPI() >= 620756993;
    }

    //发送微信支付请求(拉起微信支付)
    public static void startPayment(final Activity activity, final Map<String, String> weChatPayInfoMap,
                                    final ResultCallback weChatCallBack) {
        // A null or finishing activity returns without any callback or Toast.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Keys must match these exact names; a missing key yields null and that PayReq field is
        // sent as null.
        String appId = weChatPayInfoMap.get("appId");
        String partnerId = weChatPayInfoMap.get("partnerId");
        String prepayId = weChatPayInfoMap.get("prepayId");
        String packageStr = weChatPayInfoMap.get("packageStr");
        String timestamp = weChatPayInfoMap.get("timestamp");
        String sign = weChatPayInfoMap.get("sign");
        String nonceStr = weChatPayInfoMap.get("nonceStr");

        // Unlike the other methods, the app id comes from the payment map and is used both to
        // create and to register the API.
        final IWXAPI api = WXAPIFactory.createWXAPI(activity, appId, true);
        if (!api.isWXAppInstalled()) {
            if (weChatCallBack != null) {
                weChatCallBack.onFailure("您还未安装微信");
            } else {
                Toast.makeText(activity, "您还未安装微信", Toast.LENGTH_SHORT).show();
            }
            return;
        }

        if (!isSendApiSupported(api)) {
            if (weChatCallBack != null) {
                weChatCallBack.onFailure("您的微信版本过低请升级后重试");
            } else {
                Toast.makeText(activity, "您的微信版本过低请升级后重试", Toast.LENGTH_SHORT).show();
            }
            return;
        }

        boolean success = api.registerApp(appId);
        if (!success) {
            if (weChatCallBack != null) {
                weChatCallBack.onFailure("");
            } else {
                Toast.makeText(activity, "", Toast.LENGTH_SHORT).show();
            }
            return;
        }

        final PayReq payReq = new PayReq();
        payReq.appId = appId;
        payReq.partnerId = partnerId;
        payReq.prepayId = prepayId;
        payReq.packageValue = packageStr;
        payReq.timeStamp = timestamp;
        payReq.sign = sign;
        payReq.nonceStr = nonceStr;
        // As with login, success only means the request reached WeChat; the payment outcome comes
        // later in WeChat's response.
        boolean sendSuccess = api.sendReq(payReq);
        if (!sendSuccess) {
            if (weChatCallBack != null) {
                weChatCallBack.onFailure("拉起微信支付失败");
            } else {
                Toast.makeText(activity, "拉起微信支付失败", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        if (weChatCallBack != null) {
            weChatCallBack.onSuccess("发送给微信拉起支付");
        }
    }

    //检查版本
    public static void checkWeChatSupport(Activity activity, ResultCallback weChatCallBack) {
        // Only reports failures: when WeChat is installed and new enough, neither callback method
        // is called, and the app is not registered.
        final IWXAPI api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", true);
        if (!api.isWXAppInstalled()) {
            if (weChatCallBack != null) {
                weChatCallBack.onFailure("您还未安装微信");
            } else {
                Toast.makeText(activity, "您还未安装微信", Toast.LENGTH_SHORT).show();
            }
            return;
        }

        if (!isSendApiSupported(api)) {
            if (weChatCallBack != null) {
                weChatCallBack.onFailure("您的微信版本过低请升级后重试");
            } else {
                Toast.makeText(activity, "您的微信版本过低请升级后重试", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 拉起小程序
     * @param activity
     * @param userName 拉起的小程序username
     * @param miniPath 拉起小程序指定的页面
     * @param miniType 要启动的小程序版本类型
     * @param weChatCallBack
     */
    public static void launchMiniProgram(Activity activity, String userName, String miniPath, int miniType, ResultCallback weChatCallBack){
        // A null or finishing activity returns silently before any check.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // 创建 api 实例
        final IWXAPI api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", true);
        // 检查手机上是否安装微信
        if (!api.isWXAppInstalled()) {
            if (weChatCallBack != null) {
                weChatCallBack.onFailure("您还未安装微信");
            } else {
                Toast.makeText(activity, "您还未安装微信", Toast.LENGTH_SHORT).show();
            }
            return;
        }

        // Uses the mini program threshold instead of isSendApiSupported, so a WeChat version that
        // can share may still be rejected here.
        if (!isMiniProgramSupported(api)) {
            if (weChatCallBack != null) {
                weChatCallBack.onFailure("您的微信版本过低请升级后重试");
            } else {
                Toast.makeText(activity, "您的微信版本过低请升级后重试", Toast.LENGTH_SHORT).show();
            }
            return;
        }

        //将应用的 appid 注册到微信
        boolean success = api.registerApp("YOUR_WECHAT_APP_ID");
        if (!success) {
            if (weChatCallBack != null) {
                weChatCallBack.onFailure("");
            } else {
                Toast.makeText(activity, "", Toast.LENGTH_SHORT).show();
            }
            return;
        }

        //拉起指定的小程序
        WXLaunchMiniProgram.Req  req = new WXLaunchMiniProgram.Req();
        //小程序的原始 id
        req.userName = userName;
        //小程序的页面路径
        req.path = miniPath;
        //启动小程序的版本类型
        req.miniprogramType = miniType;
        // The SDK field miniprogramType selects the mini program version to open; miniType is
        // passed through unchecked.
        boolean b = api.sendReq(req);
        if (!b) {
            if (weChatCallBack != null) {
                weChatCallBack.onFailure("拉起微信小程序失败");
            } else {
                Toast.makeText(activity, "拉起微信小程序失败", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // Unlike login and payment, success without a callback also shows a Toast.
        if (weChatCallBack != null) {
            weChatCallBack.onSuccess("拉起微信小程序成功");
        } else {
            Toast.makeText(activity, "拉起微信小程序成功", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 微信登录请求的订阅
     */

    private Disposable loginSubscription;
    /**
     * 微信登录的 loading 弹窗
     */
    private LoadingView loadingDialog;
    /**
     * 接收微信登录结果的广播
     */

    public class WXLoginBroadcastReceiver extends BroadcastReceiver{
        /**
         * Held weakly so a still-registered receiver does not keep the activity from being
         * collected; onReceive ignores broadcasts once it is gone, destroyed or finishing.
         */
        private WeakReference<Activity> activityRef;

        public WXLoginBroadcastReceiver(Activity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Activity activity = activityRef.get();
            if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                return;
            }
            String action = intent.getAction();
            // Only this action is handled; any other action leaves the dialog and state untouched.
            if ("com.briterel.wtsbxw.WX_AUTH_RESULT_ACTION".equals(action)) {
                //关闭 loadingDialog
                cancelLogin(WeChatSdkHelper.this);
                try {
                    //取出 intent 里面的数据
                    String resultParam = intent.getStringExtra("wx_auth_result_param");

                    // The extra must be JSON with an integer "code": 0 carries the authorization
                    // code in "result", any other value carries a "message" to show. A missing
                    // extra or missing "code" throws and lands in the catch below.
                    JSONObject jsonObject = new JSONObject(resultParam);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        //微信登录 code
                        String result = jsonObject.optString("result");
                        // Hands the code to loginWithCode on the helper instance that owns this
                        // receiver, which reopens a loading dialog for the server request.
                        handleAuthCode(WeChatSdkHelper.this, activity, result);
                    } else {
                        String message = jsonObject.optString("message");
                        showToast(activity, message);
                    }
                } catch (Exception e) {
                    // Any parsing exception ends with a Toast and no login request.
                    showToast(activity, "");
                }
            }
        }
    }

    public void showToast(Activity activity, CharSequence text) {
        // Toasts are skipped for a null, destroyed or finishing activity so nothing is shown over
        // a closing screen.
        if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
            Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
        }
    }

    public static void cancelLogin(WeChatSdkHelper context) {
        // A static entry point that takes the helper instance explicitly, letting the inner
        // receiver reach the private dismissLoading.
        context.dismissLoading();
    }

    public static void handleAuthCode(WeChatSdkHelper context, Activity activity, String code) {
        context.loginWithCode(activity, code);
    }

    private void disposeSubscription(Disposable subscription) {
        // Null and already-disposed subscriptions are skipped, so this can be called before any
        // login has run.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            // Clearing the field makes a repeated call a no-op.
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private void loginWithCode(final Activity activity, String code) {
        // 网络请求的 loading
        loadingDialog = new LoadingView(activity);
        // The dialog is shown before the request is built and stays up until the success or error
        // consumer dismisses it.
        loadingDialog.show("");

        ArrayMap<String, Object> arrayMap = new ArrayMap<>();
        // Request body fields; both "imei" and "deviceId" are filled from DeviceInfo.getDeviceId.
        arrayMap.put("code", code);
        arrayMap.put("state", "snsapi_base");
        arrayMap.put("model", DeviceInfo.getModel());
        arrayMap.put("imei", DeviceInfo.getDeviceId(activity));
        arrayMap.put("deviceId", DeviceInfo.getDeviceId(activity));
        arrayMap.put("deviceBrand", DeviceInfo.getBrand());
        // 关闭上一次登录的数据请求
        disposeSubscription(loginSubscription);
        // The previous subscription is disposed first so a slower earlier login cannot finish the
        // activity after a newer one starts.
        loginSubscription = ApiClient.getService().loginWithWechat(RequestBodies.buildJsonBody(arrayMap))
                .compose(ApiTransformer.applySchedulers())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object at) throws Exception {
                        // The consumers use the raw Consumer type, so the value is cast here; a
                        // non-User result would throw ClassCastException inside accept.
                        onLoginSuccess((User) at);

                    }

                    public void onLoginSuccess(User body) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        // The user is saved before the branch, so it is stored whether or not a
                        // phone number must still be bound.
                        UserSession.getInstance().saveUser(body);
                        // An empty data id means the account must bind a phone first: the bind
                        // screen opens with transition animations turned off by passing 0, 0.
                        if (TextUtils.isEmpty(body.getData().getId())) {
                            showToast(activity, "当前账号需先绑定手机号");
                            // 跳转绑定手机号页面
                            Intent bindIntent = new Intent(activity, BindPhoneActivity.class);
                            activity.startActivity(bindIntent);
                            activity.overridePendingTransition(0, 0);
                        } else {
                            showToast(activity, "");
                            // Only the exact string "true" takes the registration path (tracking 1
                            // and onUserRegistered); anything else, including null, takes the
                            // login path with 2 and onUserLoggedIn.
                            if (TextUtils.equals(body.getData().getIfRegister(), "true")) {
                                Analytics.track(1, "", "");
                                ModuleInitializer.onUserRegistered(activity);
                            } else {
                                Analytics.track(2, "", "");
                                ModuleInitializer.onUserLoggedIn(activity);
                            }
                        }
                        // Both branches, including the bind-phone one, post LoginEvent(true), set
                        // RESULT_OK and finish the calling activity.
                        EventBus.getDefault().post(new LoginEvent(true));
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    }
                }, new Consumer() {
                    @Override
                    public void accept(Object at) throws Exception {
                        onLoginError((Throwable) at);
                    }

                    // On failure the dialog is dismissed and the mapped error message shown; the
                    // activity stays open so the user can retry.
                    public void onLoginError(Throwable e) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        showToast(activity, ErrorMapper.getMessage(e));

                    }
                });
    }
}
