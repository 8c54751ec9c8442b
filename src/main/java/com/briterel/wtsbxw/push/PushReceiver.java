/*
 * Receives raw push intents and routes them by the "type" field of the JSON body. Type 1 goes
 * through notification handling; type 2 becomes a CPushMessage for onMessage, which rebroadcasts
 * the title and content to PushMessageDialogReceiver. Notifications not marked single_push are
 * queued in a static list; the first one arms a two-second main-thread timer. When the timer
 * fires, the queue is shown as one notification or grouped by push_type into one summary per type.
 * Clicks without an action open MainActivity and go to the JavaScript callback held in
 * PushContext, or to a cache file while that callback is unset.
 */
package com.briterel.wtsbxw.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.sdk.android.ams.common.securitybox.SecurityBoxService;
import com.alibaba.sdk.android.ams.common.securitybox.SecurityBoxServiceFactory;
import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.common.util.JSONUtils;
import com.alibaba.sdk.android.push.impl.j;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.alibaba.sdk.android.push.notification.c;
import com.alibaba.sdk.android.push.notification.e;
import com.alibaba.sdk.android.push.notification.f;
import com.briterel.wtsbxw.MainActivity;
import com.briterel.wtsbxw.util.ActivityManager;
import com.briterel.wtsbxw.util.DisplayUtil;
import com.briterel.wtsbxw.util.FileUtils;
import com.briterel.wtsbxw.util.NLog;

import io.dcloud.common.util.JSUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收消息响应
 */
public class PushReceiver extends MessageReceiver {

    // 消息接收部分的LOG_TAG
    public static final String REC_TAG = "receiver";
    /**
     * Stays true while a two-second flush is pending, so later queued notifications only join the
     * list instead of posting another timer.
     */
    private static AtomicBoolean mAtomicBoolean = new AtomicBoolean(false);
    /**
     * Bound to the main looper, so the flush runs on the main thread whichever thread called
     * onHandleCall.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * The list is static, so notifications from different receiver instances meet in one batch,
     * while the flush displays them through the messageNotification of the instance that armed the
     * timer.
     */
    private static LinkedList<c> mNotificationLinkedList = new LinkedList<c>();
    private e messageNotification = new e();
    private ExecutorService mExecutors = Executors.newCachedThreadPool();


    @Override
    public void onHandleCall(final Context ctx, Intent intent) {
        try {
            NLog.d(REC_TAG, "handle message");
            // A missing or empty id ends handling before the body is read.
            final String messageId = intent.getStringExtra("id");
            NLog.d(REC_TAG, "messageId:" + messageId);
            if (StringUtil.isEmpty(messageId)) {
                NLog.e(REC_TAG, "Null messageId!");
                return;
            }

            final String body = intent.getStringExtra("body");
            NLog.e(REC_TAG, "body:" + body);
            final String task_id = intent.getStringExtra("task_id");
            final String extData = intent.getStringExtra("extData");
            NLog.i(REC_TAG, "[AMS]msg receive:" + body);

            if (StringUtil.isEmpty(body)) {
                NLog.e(REC_TAG, "json body is Empty!");
                return;
            }

            Map<String, String> message = null;
            try {
                // If the body is not valid JSON, the exception is swallowed and message stays
                // null. The following message.get then throws inside the Throwable catch, which
                // logs a wrong-type error and returns.
                message = JSONUtils.toMap(new JSONObject(body));
            } catch (JSONException e3) {
            }
            int type = -1;
            try {
                // A type that is missing or not an integer, such as "abc", ends handling here.
                // Only 1 and 2 reach a handler; any other number just logs.
                type = Integer.parseInt(message.get("type"));
            } catch (Throwable e1) {
                NLog.e(REC_TAG, "Wrong message Type Define!" + e1.getMessage());
                return;
            }

            if (j.a().b()) {
                NLog.d(REC_TAG, "[AMS]Push received in DoNotDisturb time window, ignored.");
                return;
            }

            // task_id and extData are added to the message map before it is passed on, and either
            // value may be null.
            message.put("task_id", task_id);
            message.put("extData", extData);
            final SecurityBoxService securityBoxService = SecurityBoxServiceFactory.getSecurityBoxService();
            switch (type) {
                case 1:
                    try {
                        final c notification = com.alibaba.sdk.android.push.notification.e.a(ctx, message, securityBoxService.getAppKey(), messageId);
                        if (notification == null) {
                            //解析错误或者条件不满足
                            return;
                        }

                        if (!notification.u() && f.a(ctx)) {
                            NLog.i(REC_TAG, "do not build notification when app in foreground");
                            // This branch only calls onNotificationReceivedInApp, which in this
                            // class just logs, so nothing is displayed.
                            onNotificationReceivedInApp(ctx, notification.b(), notification.c(), notification.f(), notification.a(), notification.j(), notification.e());
                        } else if (!filterPush(ctx, notification.f())) {
                            Log.v("MPS:MessageReceiver", "do not build notification when app refuse message");
                            onNotificationReceivedInApp(ctx, notification.b(), notification.c(), notification.f(), notification.a(), notification.j(), notification.e());
                        } else {
                            // single_push counts only when the extras hold a string that
                            // Boolean.parseBoolean reads as true, such as "true" or "TRUE". A
                            // missing key or "yes" sends the notification to the batch queue
                            // instead.
                            boolean singlePush = notification.f().containsKey("single_push") && Boolean.parseBoolean((String) notification.f().get("single_push"));
                            String messageType = (String) notification.f().get("push_type");
                            //防止推送刷屏 2秒内的推送每种messageType只显示一条，有若干条则显示总览
                            if (singlePush) {
                                NLog.e("MPS:MessageReceiver", (String) notification.f().get("title"));
                                // A single push is shown at once through messageNotification and
                                // reported to onNotification, bypassing the queue and the timer.
                                messageNotification.a(ctx, notification);
                                onNotification(ctx, notification.b(), notification.c(), notification.f());
                            } else {
                                mNotificationLinkedList.add(notification);
                                // Only the call that finds the flag false posts the flush. For
                                // example, three arrivals within two seconds are all shown by one
                                // timer.
                                if (!mAtomicBoolean.get()) {
                                    mAtomicBoolean.set(true);
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The flag is cleared before the queue is processed,
                                            // so a notification that arrives after this point arms
                                            // a fresh timer.
                                            mAtomicBoolean.set(false);
                                            // A single queued item is shown unchanged, keeping its
                                            // own title and text.
                                            if (mNotificationLinkedList.size() == 1) {
                                                c copyMessageNotification = mNotificationLinkedList.get(0);
                                                messageNotification.a(ctx, copyMessageNotification);
                                                onNotification(ctx, copyMessageNotification.b(), copyMessageNotification.c(), copyMessageNotification.f());
                                                mNotificationLinkedList.clear();
                                            } else {
                                                // Items are grouped by push_type. A missing
                                                // push_type groups under the null key, which HashMap
                                                // allows.
                                                Map<String, List<c>> pushByType = new HashMap<>();
                                                for (int i = 0; i < mNotificationLinkedList.size(); i++) {
                                                    c copyMessageNotification = mNotificationLinkedList.get(i);
                                                    String key = (String) copyMessageNotification.f().get("push_type");
                                                    List<c> pushList = pushByType.get(key);
                                                    if (pushList == null) {
                                                        pushList = new ArrayList<>();
                                                    }
                                                    pushList.add(copyMessageNotification);
                                                    pushByType.put(key, pushList);
                                                }
                                                for (Map.Entry<String, List<c>> entry : pushByType.entrySet()) {
                                                    String messageType = entry.getKey();
                                                    List<c> pushList = entry.getValue();
                                                    if (pushList.size() == 0) {
                                                        return;
                                                    }
                                                    c copyMessageNotification = pushList.get(0);
                                                    // A group of one is shown unchanged. For a larger
                                                    // group only the first item is shown, retitled with
                                                    // the group size as its count, and the rest of the
                                                    // group is not displayed.
                                                    if (pushList.size() == 1) {
                                                        messageNotification.a(ctx, copyMessageNotification);
                                                        onNotification(ctx, copyMessageNotification.b(), copyMessageNotification.c(), copyMessageNotification.f());
                                                    } else {
                                                        // Type "3" groups are worded as subscription
                                                        // messages and every other type as push messages,
                                                        // and both point the action extra at pushNews.html.
                                                        // For example, four type "3" items produce
                                                        // "您有4条订阅消息".
                                                        if ("3".equals(messageType)) {
                                                            copyMessageNotification.b("全民保险攻略");
                                                            copyMessageNotification.c("您有" + pushList.size() + "条订阅消息");
                                                            Map<String, String> ext = copyMessageNotification.f();
                                                            ext.put("action", "pushNews.html");
                                                            copyMessageNotification.a(ext);
                                                            messageNotification.a(ctx, copyMessageNotification);
                                                            onNotification(ctx, copyMessageNotification.b(), copyMessageNotification.c(), copyMessageNotification.f());
                                                        } else {
                                                            copyMessageNotification.b("全民保险攻略");
                                                            copyMessageNotification.c("您有" + pushList.size() + "条推送消息");
                                                            Map<String, String> ext = copyMessageNotification.f();
                                                            ext.put("action", "pushNews.html");
                                                            copyMessageNotification.a(ext);
                                                            messageNotification.a(ctx, copyMessageNotification);
                                                            onNotification(ctx, copyMessageNotification.b(), copyMessageNotification.c(), copyMessageNotification.f());
                                                        }
                                                    }

                                                }
                                                // The queue is cleared after the groups are shown,
                                                // so the next timer starts from an empty list.
                                                mNotificationLinkedList.clear();
                                            }
                                        }
                                    }, 2000);
                                }
                            }

                        }
                    } catch (RuntimeException e2) {
                        // A RuntimeException while building or queuing a type 1 notification is
                        // logged, and handling ends.
                        Log.v("MPS:MessageReceiver", "Notify message error:", e2);
                    }
                    break;
                case 2:
                    String appKey = securityBoxService.getAppKey();
                    try {
                        // A null result or any Throwable from parsing or from onMessage is
                        // swallowed without a log.
                        final CPushMessage cPushMessage = com.alibaba.sdk.android.push.notification.e.a(message, appKey, messageId);
                        if (cPushMessage == null) {
                            //解析错误或者条件不满足
                            return;
                        }

                        try {
                            securityBoxService.getMpsDeviceId();
                        } catch (Throwable e) {
                            NLog.e(REC_TAG, "ut log error", e);
                        }
                        onMessage(ctx, cPushMessage);
                    } catch (Throwable e) {
                    }
                    break;
                default:
                    Log.v("MPS:MessageReceiver", "Wrong message Type Define!");
                    break;
            }
        } catch (Throwable e) {
            Log.v("MPS:MessageReceiver", "onHandleCallException", e);
        }
    }


    @Override
    public void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        // This method only logs. Both the immediate single-push path and the flush call it after
        // each notification is shown.
        NLog.e("MPS:MessageReceiver", "title:" + title + ",content:" + summary);


    }

    @Override
    public void onMessage(Context context, CPushMessage cPushMessage) {
        String title = cPushMessage.getTitle();
        String content = cPushMessage.getContent();
        // setComponent makes the broadcast explicit by package and class name. The content travels
        // as BODY and must be the JSON that PushMessageDialogReceiver parses, with "data" and
        // "expireDate" fields.
        Intent showDialogIntent = new Intent();
        showDialogIntent.putExtra(PushMessageDialogReceiver.TITLE, title);
        showDialogIntent.putExtra(PushMessageDialogReceiver.BODY, content);
        showDialogIntent.setAction(PushMessageDialogReceiver.DIALOG_MESSAGE);
        showDialogIntent.setComponent(new ComponentName("com.briterel.wtsbxw", "com.briterel.wtsbxw.push.PushMessageDialogReceiver"));
        context.sendBroadcast(showDialogIntent);

        Log.e("MyMessageReceiver", "onMessage, messageId: " + cPushMessage.getMessageId() + ", title: " + cPushMessage.getTitle() + ", content:" + cPushMessage.getContent());
    }

    @Override
    public void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        Log.e("MyMessageReceiver", "onNotificationOpened, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap);
    }

    @Override
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
        Log.e("MyMessageReceiver", "onNotificationClickedWithNoAction, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap);
        // The click is packed as the title, the summary and the raw extraMap string under "body".
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("title", title);
            jsonObject.put("summary", summary);
            jsonObject.put("body", extraMap);
            // MainActivity is started on every click, before the callback or file path is chosen.
            // FLAG_ACTIVITY_NEW_TASK is needed because the context is not an activity.
            Intent intent = new Intent(context, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            PushContext pushContext = PushContext.getPushContext();
            // Both the callback id and the webview must be set; otherwise the click is cached to
            // push_noti_tmp for later.
            if (pushContext.pushNoticeClickCallBackId == null || pushContext.pushNoticeClickCallBackWebView == null) {
                //点击回调还未注册  写入消息文件
                writeNotification(context, jsonObject.toString());
            } else {
                JSUtil.execCallback(pushContext.pushNoticeClickCallBackWebView, pushContext.pushNoticeClickCallBackId, jsonObject, JSUtil.OK, true);
            }
            // Runs on both paths, after either the callback or the cache write.
            DisplayUtil.collapsingNotification(context);

        } catch (Exception e) {
            // Any exception, including one from startActivity, skips the remaining steps and is
            // only printed.
            e.printStackTrace();
        }
    }

    @Override
    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType,
                                               String openActivity, String openUrl) {
        Log.e("MyMessageReceiver", "onNotificationReceivedInApp, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap + ", openType:" + openType + ", openActivity:" + openActivity + ", openUrl:" + openUrl);
    }

    @Override
    protected void onNotificationRemoved(Context context, String messageId) {
        Log.e("MyMessageReceiver", "onNotificationRemoved");
    }


    private boolean filterPush(Context context, Map<String, String> message) {
        //判断设备是否需要接受该类型的推送，是的话走默认逻辑，否则认为已处理直接返回false
        return true;
    }


    /**
     * Uses push_noti_tmp, a file separate from the push_message_tmp used by
     * PushMessageDialogReceiver, and passes true as the last argument where that class passes
     * false.
     */
    private void writeNotification(Context context, String content) {
        File downloadDir = context.getExternalFilesDir(null);
        //消息缓存文件
        File messageFile = new File(downloadDir, "push_noti_tmp");
        FileUtils.writeFile(messageFile, content, true);
        // This ActivityManager is com.briterel.wtsbxw.util.ActivityManager, not Android's. MainActivity
        // is started again when its stack has no top activity.
        if (ActivityManager.getInstance().getStackTopActivity() == null) {
            //打开app
            Intent intent = new Intent(context, MainActivity.class);
            // This is a second MainActivity start for the same click, because
            // onNotificationClickedWithNoAction already started one before calling this method.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

}
