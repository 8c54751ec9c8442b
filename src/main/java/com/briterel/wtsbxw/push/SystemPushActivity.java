/*
 * Handles system-notification opens through the Alibaba popup activity. onMessage updates read
 * state from the body's msg_id and ext.single_push. Activity messages are marked read locally and
 * lower the unread counter; any other message is reported read to the server. onSysNoticeOpened
 * records analytics by single_push, pops this activity from ActivityStack, hands the action to
 * ActionProxyActivity and finishes.
 */
package com.briterel.wtsbxw.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.sdk.android.push.AndroidPopupActivity;
import com.alibaba.sdk.android.push.common.util.JSONUtils;

import java.util.Map;

import org.json.JSONObject;

import unnamed.ActivityStack;
import unnamed.ApiClient;
import unnamed.ApiTransformer;
import unnamed.BaseObserver;
import unnamed.CacheManager;
import unnamed.MsgStore;
import unnamed.Analytics;

public class SystemPushActivity extends AndroidPopupActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onMessage(Intent intent) {
        super.onMessage(intent);
        if (intent != null) {
            try {
                String body = intent.getStringExtra("body");
                if (!TextUtils.isEmpty(body)) {
                    JSONObject jsonExt = new JSONObject(body);
                    Map<String, String> data = JSONUtils.toMap(jsonExt);
                    String msgId = data.get("msg_id");
                    // Read state changes only when both msg_id and a non-empty ext are present.
                    if (!TextUtils.isEmpty(msgId)) {

                        String ext = data.get("ext");
                        if (!TextUtils.isEmpty(ext)) {
                            JSONObject jsonExt2 = new JSONObject(ext);
                            String single_push = jsonExt2.optString("single_push");
                            if (TextUtils.equals(single_push, "false")) {
                                String hasSingleMessage = MsgStore.getInstance().getMsgJson(msgId);
                                if (TextUtils.isEmpty(hasSingleMessage)) {
                                    //已读状态
                                    MsgStore.getInstance().saveMsg(msgId, "已读");
                                }
                                // Unlike the receiver's click path, the counter here is
                                // decremented whether or not a record existed, and only from above
                                // 0.
                                int push_count = CacheManager.getInstance().getInt(CacheManager.PUSH_COUNT_KEY, 0);
                                if (push_count > 0) {
                                    CacheManager.getInstance().putInt(CacheManager.PUSH_COUNT_KEY, push_count - 1);
                                }
                            } else {
                                // Any single_push other than "false", including a missing one, is
                                // reported to the server.
                                reportMessageOpened(this, msgId);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A malformed body or ext finishes the activity.
                finish();
            }
        }
    }

    @Override
    public void onSysNoticeOpened(String title, String summary, Map<String, String> extraMap) {
        String single_push = extraMap.get("single_push");
        if (TextUtils.equals(single_push, "true")) {//true-单独消息 false-活动消息
            Analytics.track(25, "", String.format("浏览了[%s]消息", title));
        } else if (TextUtils.equals(single_push, "false")) {
            Analytics.track(26, "", String.format("浏览了[%s]活动消息", title));
        }
        // A missing action key yields null, which is passed on as the Action extra unchanged.
        String action = extraMap.get("action");
        ActivityStack.getInstance().pop(this);
        Intent intent = new Intent(this, ActionProxyActivity.class);
        intent.putExtra("Action", action);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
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
}
