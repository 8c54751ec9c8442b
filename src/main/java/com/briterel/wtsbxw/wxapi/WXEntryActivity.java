/*
 * Takes WeChat's callbacks. Each intent, the first or a later one, goes to the SDK, which calls
 * onReq or onResp; an intent the SDK does not handle closes the screen. Only a login response is
 * passed on, as a local broadcast holding a JSON string, and every path ends in finish.
 */
package com.briterel.wtsbxw.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The screen WeChat answers to. A login answer (SendAuth.Resp) is broadcast inside the app as
 * WX_AUTH_RESULT_ACTION with "wx_auth_result_param" = {code, result, message}, which
 * WeChatSdkHelper.WXLoginBroadcastReceiver turns into an app login; other answers just close it.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The true argument asks the SDK to check the app's signature.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current now that this instance is being reused.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests from WeChat are not acted on; the screen just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            JSONObject result = new JSONObject();
            // If a put fails, the fields added so far stay and the broadcast is still sent.
            try {
                result.put("code", resp.errCode);
                // If the auth code is null, JSONObject.put leaves the "result" key out.
                result.put("result", ((SendAuth.Resp) resp).code);
                result.put("message", messageOf(resp));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Intent intent = new Intent("com.briterel.wtsbxw.WX_AUTH_RESULT_ACTION");
            intent.putExtra("wx_auth_result_param", result.toString());
            // The local broadcast stays within this app's process.
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        finish();
    }

    /**
     * The SDK's own error text is used when present. Otherwise the message is chosen by error
     * code: empty for success, separate texts for cancel and denial, and one general failure text
     * for any other code.
     */
    private static String messageOf(BaseResp resp) {
        if (!TextUtils.isEmpty(resp.errStr)) {
            return resp.errStr;
        }
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                return "";
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                return "用户取消";
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                return "用户拒绝授权";
            default:
                return "微信授权失败";
        }
    }
}
