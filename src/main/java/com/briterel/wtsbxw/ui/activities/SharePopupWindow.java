/*
 * Shows a WeChat share sheet as a bottom-panel activity driven entirely by intent extras. The
 * "type" extra ("1", "2" or "3") picks what is shared, and the "target" extra either shows the
 * two-button panel or shares at once to one scene. Every share path reads the remaining extras,
 * hands them to WeChatSdkHelper and then closes with slide animations, and any touch that reaches
 * onTouchEvent closes it too.
 */
package com.briterel.wtsbxw.ui.activities;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.briterel.wtsbxw.R;

import unnamed.ResourcesHelper;
import unnamed.WeChatSdkHelper;

public class SharePopupWindow extends Activity implements View.OnClickListener {

    private IWXAPI wxApi;
    /**
     * The type extra is matched against these strings, then parsed into shareType for
     * shareToScene.
     */
    private static final String TYPE_MINI_PROGRAM = String.valueOf(3);
    private static final String TYPE_WEB_PAGE = String.valueOf(2);
    private static final String TYPE_APP_MESSAGE = String.valueOf(1);

    private int shareType;


    @Override
    public Resources getResources() {
        return ResourcesHelper.adjust(super.getResources());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String type = getIntent().getStringExtra("type");
        if (TYPE_MINI_PROGRAM.equals(type)
                || TYPE_WEB_PAGE.equals(type)
                || TYPE_APP_MESSAGE.equals(type)) {
            String target = getIntent().getStringExtra("target");
            // parseInt cannot fail here because type equals one of the three digit strings.
            shareType = Integer.parseInt(type);

            // Registered before any share, since the "wx" and "pyq" targets share during onCreate.
            registerWxApi();

            setContentView(R.layout.activity_share);
            // A null or empty target shows the panel, and touching outside it closes the activity;
            // "wx" and "pyq" (case-insensitive) hide the panel and share directly; any other
            // target closes at once.
            if(TextUtils.isEmpty(target)) {
                setFinishOnTouchOutside(true);
                getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                getWindow().setGravity(Gravity.BOTTOM);

                View friendsView = findViewById(R.id.wx_friends);
                friendsView.setOnClickListener(this);

                View circleView = findViewById(R.id.wx_circle);
                circleView.setOnClickListener(this);
            } else if("wx".equalsIgnoreCase(target)) {
                findViewById(R.id.panel_layout).setVisibility(View.GONE);
                onClick(findViewById(R.id.wx_friends));
            } else if("pyq".equalsIgnoreCase(target)) {
                findViewById(R.id.panel_layout).setVisibility(View.GONE);
                onClick(findViewById(R.id.wx_circle));
            } else {
                finish();
            }
        } else {
            Toast.makeText(this, "参数异常", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void registerWxApi() {
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch not consumed by a view ends the activity.
        overridePendingTransition(0, 0);
        finish();
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.wx_friends) {
            shareToScene(SendMessageToWX.Req.WXSceneSession);
        } else if (v.getId() == R.id.wx_circle) {
            shareToScene(SendMessageToWX.Req.WXSceneTimeline);
        }
    }

    /**
     * Type 1 needs title, content, link and logo; type 2 needs only link; type 3 also needs
     * userName and path. If any required extra is missing nothing is sent, but the activity still
     * finishes.
     */
    private void shareToScene(int scene) {
        if (shareType == 1) {
            if (getIntent().hasExtra("title") && getIntent().hasExtra("content")
                    && getIntent().hasExtra("link") && getIntent().hasExtra("logo")) {
                String webTitle = getIntent().getStringExtra("title");
                String webDesc = getIntent().getStringExtra("content");
                String webLink = getIntent().getStringExtra("link");
                String thumbUrl = getIntent().getStringExtra("logo");
                WeChatSdkHelper.shareWebpageByScene(this, scene, webLink, webTitle, webDesc, thumbUrl, null);
            }
        } else if (shareType == 2) {
            if (getIntent().hasExtra("link")) {
                String webLink = getIntent().getStringExtra("link");
                WeChatSdkHelper.shareWebpageByScene(this, scene, webLink, null, null, null, null);
            }
        } else if (shareType == 3) {
            if (getIntent().hasExtra("title") && getIntent().hasExtra("content")
                    && getIntent().hasExtra("link") && getIntent().hasExtra("logo")
                    && getIntent().hasExtra("userName") && getIntent().hasExtra("path")) {
                String webTitle = getIntent().getStringExtra("title");
                String webDesc = getIntent().getStringExtra("content");
                String webLink = getIntent().getStringExtra("link");
                String thumbUrl = getIntent().getStringExtra("logo");
                String userName = getIntent().getStringExtra("userName");
                String path = getIntent().getStringExtra("path");

                WeChatSdkHelper.shareMiniProgramByScene(this, scene, webTitle, webDesc, webLink, userName, path, thumbUrl, null);
            }
        } else {
            Toast.makeText(this, "参数异常", Toast.LENGTH_SHORT).show();
        }
        // Runs on every path, so one share attempt always closes the sheet.
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Applied on every finish, including the direct-target and touch-outside paths.
        overridePendingTransition(R.anim.translate_dialog_in, R.anim.translate_dialog_out);
    }

}
