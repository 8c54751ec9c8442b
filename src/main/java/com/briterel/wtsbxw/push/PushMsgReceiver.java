/*
 * Handles raw Alibaba push deliveries in place of the SDK's default processing. onHandleCall
 * checks the id and body, silences a message that arrives within a second of the previous one, and
 * drops it during the do-not-disturb window. It then counts activity messages, posts a MsgReceiver
 * event, and branches on the type field. Notifications either go to the in-app callback, when the
 * app is in the foreground and the notification is not meant for it or when the top activity
 * claims it, or are saved through NotificationStore. Pass-through messages become a PushDialog
 * broadcast to PushDialogReceiver. Clicks without an SDK action update read state and the unread
 * counter, then route through ActionProxyActivity.
 */
package com.briterel.wtsbxw.push;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.ams.common.securitybox.SecurityBoxService;
import com.alibaba.sdk.android.ams.common.securitybox.SecurityBoxServiceFactory;
import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.common.util.JSONUtils;
import com.alibaba.sdk.android.push.impl.PushAppInfo;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.alibaba.sdk.android.push.notification.AppState;
import com.alibaba.sdk.android.push.notification.PushMessageParser;
import com.alibaba.sdk.android.push.notification.PushNotification;
import com.briterel.wtsbxw.entry.MsgReceiver;
import com.briterel.wtsbxw.entry.PushDialog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityStack;
import unnamed.ApiClient;
import unnamed.ApiTransformer;
import unnamed.BaseObserver;
import unnamed.CacheManager;
import org.greenrobot.eventbus.EventBus;
import unnamed.MsgStore;
import unnamed.NotificationStore;
import unnamed.PushTypeFilter;
import unnamed.Analytics;
import unnamed.UrlRouter;

public class PushMsgReceiver extends MessageReceiver {
    private static final String TAG = "AppPushReceiver";
    /**
     * Epoch-ms time of the previous message; it is static so the one-second spacing check spans
     * receiver instances in the process. It starts at 0, so the first message is never silenced.
     */
    private static long mNotificationFlag;

    private NotificationStore notificationBuilder;

    public PushMsgReceiver() {
        notificationBuilder = new NotificationStore();
    }

    @Override
    public void onHandleCall(Context context, Intent intent) {
        Log.i(TAG, "handle message");
        if (intent == null) {
            return;
        }

        String messageId = intent.getStringExtra("id");

        Log.i(TAG, "messageId:" + messageId);

        // Without an id, and likewise without a body below, nothing is parsed and no event or
        // counter change happens.
        if (TextUtils.isEmpty(messageId)) {
            return;
        }

        String body = intent.getStringExtra("body");
        String taskId = intent.getStringExtra("task_id");
        String extData = intent.getStringExtra("extData");

        Log.i(TAG, "body: " + body);

        if (TextUtils.isEmpty(body)) {
            return;
        }
        // 与上一条通知间隔不足一秒时，改走 "download" 通道并关闭声音和震动
        int isAlertWindow = 1;
        Map<String, String> data = null;
        try {
            JSONObject jsonExt = new JSONObject(body);
            long now = System.currentTimeMillis();
            // Example: a previous message at 10,000 ms and this one at 10,400 ms leave a 400 ms
            // gap, so the message goes to the download channel and isAlertWindow becomes 0.
            // Because the flag is updated every time, a steady burst with sub-second gaps stays
            // silent throughout.
            if (Math.abs(mNotificationFlag - now) < 1 * 1000) {
                Log.i(TAG, "no voice. ");
                jsonExt.put("notification_channel", "download");
                isAlertWindow = 0;
            } else {
                Log.i(TAG, "has voice. ");
                isAlertWindow = 1;
            }
            Log.i(TAG, "now time: " + now + " mNotificationFlag time: " + mNotificationFlag);
            mNotificationFlag = now;
            // The timestamp is recorded only if the body parsed as JSON; invalid JSON leaves data
            // null and the message is dropped.
            data = JSONUtils.toMap(jsonExt);
        } catch (JSONException e) {
            Log.e(TAG, "body to Map error: ", e);
        }
        if (data == null) {
            return;
        }

        int pushType;
        try {
            // A missing or non-numeric type becomes 0. Such a message still passes through the
            // steps below and then hits the default branch, so the MsgReceiver event is posted but
            // nothing is shown.
            pushType = parseIntOrZero(data.get("type"));
        } catch (Throwable e) {
            Log.e(TAG, "Wrong message Type Define!" + e.getMessage());
            return;//类型定义有问题,不处理
        }
        PushAppInfo appInfo = PushAppInfo.getInstance();
        // Returning here skips the counter, the event and any display.
        if (appInfo.isInDoNotDisturbTime()) {
            Log.d(TAG, "[AMS]Push received in DoNotDisturb time window, ignored.");
            return;
        }
        // Either value may be null when the incoming intent lacks that extra.
        data.put("task_id", taskId);
        data.put("extData", extData);

        String msgId = data.get("msg_id");
        try {
            if (msgId != null) {
                data.put("msg_id", msgId);
            }
            String ext = data.get("ext");
            if (!TextUtils.isEmpty(ext)) {
                JSONObject jsonExt = new JSONObject(ext);
                String single_push = jsonExt.optString("single_push");
                if (TextUtils.equals(single_push, "false")) {//true-单独消息 false-活动消息
                    // Only activity messages raise the unread counter; single messages post the
                    // same event without counting.
                    int push_count = CacheManager.getInstance().getInt(CacheManager.PUSH_COUNT_KEY, 0);
                    push_count++;
                    CacheManager.getInstance().putInt(CacheManager.PUSH_COUNT_KEY, push_count);
                    EventBus.getDefault().post(new MsgReceiver(body));
                } else {
                    EventBus.getDefault().post(new MsgReceiver(body));
                }
                // msg_id is merged into the ext JSON and written back, so the parsed message
                // carries it inside its ext payload.
                jsonExt.put("msg_id", msgId);
                data.put("ext", jsonExt.toString());
            }
        } catch (JSONException e) {
            Log.e(TAG, "ext error: ", e);
        }
        SecurityBoxService securityBoxService = SecurityBoxServiceFactory.getSecurityBoxService();
        switch (pushType) //SDK 用户端推送定义的消息类型
        {
            case 1://通知消息
                try {
                    PushNotification notifyMessage = PushMessageParser.parseNotification(context, data, securityBoxService.getAppKey(), messageId);
                    if (null != notifyMessage) {
                        //应用是前台 && 消息不需要在前台显示
                        if (!notifyMessage.isShowInForeground() && AppState.isInForeground(context)) {
                            Log.i(TAG, "do not build notification when app in foreground");
                            onNotificationReceivedInApp(context, notifyMessage.getTitle(), notifyMessage.getSummary(),
                                    notifyMessage.getExtraMap(), notifyMessage.getOpenType(), notifyMessage.getOpenActivity(), notifyMessage.getOpenUrl());
                            return;
                        }
                        // Every notification that reaches this point is announced to the app's own
                        // package with the raw body, before the refusal check runs.
                        Intent checkIntent = new Intent("com.briterel.wtsbxw.PUSH_ACTION");
                        checkIntent.setPackage("com.briterel.wtsbxw");
                        checkIntent.putExtra("push_key", intent.getStringExtra("body"));
                        context.sendBroadcast(checkIntent);
                        // If the top activity handles the message, the in-app callback replaces
                        // the system notification.
                        if (isRefusedByActivity(context, notifyMessage.getExtraMap())) {
                            Log.v(TAG, "do not build notification when app refuse message");

                            onNotificationReceivedInApp(context, notifyMessage.getTitle(), notifyMessage.getSummary(),
                                    notifyMessage.getExtraMap(), notifyMessage.getOpenType(), notifyMessage.getOpenActivity(), notifyMessage.getOpenUrl());
                            return;
                        }
                        // isAlertWindow is 0 only when the one-second check fired; the channel was
                        // already switched in the body, and here remind and vibrate are cleared
                        // too.
                        if (isAlertWindow == 0) {//声音、震动控制
                            notifyMessage.setRemind(0);
                            notifyMessage.setVibrate(0);
                        }
                        // Saving happens before onNotification, which in this class only logs.
                        notificationBuilder.save(context, notifyMessage);
                        onNotification(context, notifyMessage.getTitle(), notifyMessage.getSummary(), notifyMessage.getExtraMap());
                    }
                } catch (RuntimeException re) {
                    Log.v(TAG, "Notify message error:", re);
                }
                break;
            case 2://透传消息
                String appKey = securityBoxService.getAppKey();
                try {
                    // Pass-through content becomes a PushDialog via onMessage; any failure while
                    // parsing ends handling without a log.
                    CPushMessage cpushMessage = PushMessageParser.parseMessage(data, appKey, messageId);
                    if (null != cpushMessage) {
                        try {
                            String umid = securityBoxService.getMpsDeviceId();
                        } catch (Throwable e) {
                            Log.e(TAG, "ut log error", e);
                        }
                        onMessage(context, cpushMessage);
                    }
                } catch (Throwable th) {
                    //透传消息处理异常，不再继续处理
                    return;
                }
                break;
            default:
                Log.v(TAG, "Wrong message Type Define!");
                break;
        }
    }

    /**
     * Returns true only when the top activity implements UrlRouter, its filter admits the push
     * type, and its handle call returns true.
     */
    private boolean isRefusedByActivity(Context context, Map<String, String> data) {
        //由栈顶Activity决定是否拦截该推送，可用注解限定拦截的推送类型
        Activity top = ActivityStack.getInstance().top();
        if ((top instanceof UrlRouter)) {
            final Class<?> aClass = top.getClass();
            int[] filterTypes = null;
            if (aClass.isAnnotationPresent(PushTypeFilter.class)) {
                PushTypeFilter annotation = aClass.getAnnotation(PushTypeFilter.class);
                filterTypes = annotation.types();
            }
            if (filterTypes == null || filterTypes.length == 0) {
                return ((UrlRouter) top).handle(context, data);
            }
            // The notification's extras carry the message's push type under "push_type"; a
            // missing value becomes 0.
            int pushType = parseIntOrZero(data.get("push_type"));
            // A 0 in the filter admits every type. For example, types {3, 5} admit push_type "5"
            // but not a missing push_type, which parses to 0 and matches only a filter that
            // contains 0.
            for (int type : filterTypes) {
                if (type == 0 || type == pushType) {
                    return ((UrlRouter) top).handle(context, data);
                }
            }
        }
        return false;
    }

    @Override
    public void onNotification(Context context, String title, String summary, Map<String, String> data) {
        Log.i(TAG, "收到一条推送通知 ： " + title);
    }


    @Override
    public void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> data, int openType, String openActivity, String openUrl) {
        Log.i(TAG, "onNotificationReceivedInApp ： " + " : " + title + " : " + summary + "  " + data + " : " + openType + " : " + openActivity + " : " + openUrl);
    }

    @Override
    public void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        Log.i(TAG, "onNotificationOpened ： " + " : " + title + " : " + summary + " : " + extraMap);
    }

    @Override
    public void onMessage(Context context, CPushMessage cPushMessage) {
        try {
            Log.d(TAG, "onMessage" + cPushMessage.getTitle());
            // Exceptions from building or sending the dialog are logged, not rethrown.
            broadcastPushDialog(context, cPushMessage);

        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    @Override
    public void onNotificationRemoved(Context context, String messageId) {
        Log.i(TAG, "onNotificationRemoved ： " + messageId);
    }

    private void broadcastPushDialog(Context context, CPushMessage pushMessage) {
        PushDialog dialog = new PushDialog();
        try {
            final JSONObject o = new JSONObject(pushMessage.getContent());
            // expireDate is read as epoch ms; without it the dialog expires one hour (3,600,000
            // ms) from now. The dialog text sits one level down: the data string is itself JSON
            // whose data field holds the content.
            dialog.delayed = o.optLong("expireDate", System.currentTimeMillis() + 60 * 60 * 1000);
            final JSONObject data = new JSONObject(o.optString("data"));
            dialog.content = data.optString("data");
            dialog.single_push = data.optString("single_push");
        } catch (Exception e) {
            e.printStackTrace();
            // Any parse failure, even one after expireDate was read, resets the expiry to one hour
            // and uses the raw content; single_push stays unset.
            dialog.delayed = System.currentTimeMillis() + 60 * 60 * 1000;
            dialog.content = pushMessage.getContent();
        }
        dialog.messageId = pushMessage.getMessageId();
        dialog.appId = pushMessage.getAppId();
        dialog.title = pushMessage.getTitle();
        dialog.traceInfo = pushMessage.getTraceInfo();
        Intent entity = new Intent();
        entity.putExtra("entity_key", dialog);
        entity.setAction("com.briterel.wtsbxw.push.DIALOG_MESSAGE");
        // The explicit component delivers the broadcast only to PushDialogReceiver in this
        // package.
        entity.setComponent(new ComponentName(context.getPackageName(), PushDialogReceiver.class.getName()));
        context.sendBroadcast(entity);
    }

    @Override
    public void onNotificationClickedWithNoAction(Context context, String title, String summary, String extData) {
        if (null == extData) {
            return;
        }
        JSONObject extJson = null;
        try {
            extJson = new JSONObject(extData);
        } catch (Exception e) {
            Log.e(TAG, "Parser Json error: ", e);
        }
        // An unparsable or empty extData ends the click with no navigation.
        if (null == extJson || extJson.length() <= 0) {
            return;
        }
        int pushType = extJson.optInt("push_type");
        // optString gives an empty string for missing keys, so an empty action may be routed.
        String action = extJson.optString("action");
        String single_push = extJson.optString("single_push");
        String msgId = extJson.optString("msg_id");
        if (!TextUtils.isEmpty(msgId)) {
            if (TextUtils.equals(single_push, "true")) {//true-单独消息 false-活动消息
                // Single messages are marked read on the server; activity messages are marked read
                // locally only when no record exists yet.
                reportMessageOpened(context, msgId);
                Analytics.track(25, "", String.format("浏览了[%s]消息", title));
            } else {
                Analytics.track(26, "", String.format("浏览了[%s]活动消息", title));
                //本地还没有记录这条消息时，标记为已读
                String status = MsgStore.getInstance().getMsgJson(msgId);
                if (TextUtils.isEmpty(status)) {
                    MsgStore.getInstance().saveMsg(msgId, "已读");
                }
            }
            String hasSingleMessage = MsgStore.getInstance().getMsgJson(msgId);
            if (!TextUtils.isEmpty(hasSingleMessage)) {
                // The counter is decremented only while MsgStore holds a record for the id, and
                // only from above 0, so it never goes negative.
                int push_count = CacheManager.getInstance().getInt(CacheManager.PUSH_COUNT_KEY, 0);
                if (push_count > 0) {
                    CacheManager.getInstance().putInt(CacheManager.PUSH_COUNT_KEY, push_count - 1);
                }
            }
        }

        Intent intent = new Intent(context, ActionProxyActivity.class);
        intent.putExtra("Action", action);
        // The proxy is started in a new task with CLEAR_TOP; it routes the action and then
        // finishes.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Fire-and-forget: the response is not used, and the success callback only defers to
     * BaseObserver.
     */
    private void reportMessageOpened(Context context, String messageId) {
        ApiClient.getService().read(messageId).compose(ApiTransformer.applySchedulers())
                .subscribeWith(new BaseObserver<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                        super.onSuccess(data);
                    }
                });
    }

    /**
     * Integer.parseInt throws for null, blank or non-numeric input, and all of these map to 0; for
     * example "12" gives 12, while "abc" and null give 0.
     */
    private static int parseIntOrZero(String value) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return 0;
        }
    }
}
