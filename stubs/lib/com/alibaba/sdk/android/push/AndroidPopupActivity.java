// Stand-in for Aliyun push's AndroidPopupActivity (the push SDK is not served by any registry): the
// screen a vendor channel opens for a tapped notification; it hands the intent and the notice to
// the app's hooks.
package com.alibaba.sdk.android.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.sdk.android.push.common.util.JSONUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class AndroidPopupActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        onMessage(intent);
        Map<String, String> extras = new HashMap<>();
        try {
            String ext = intent.getStringExtra("ext");
            if (ext != null) {
                extras = JSONUtils.toMap(new JSONObject(ext));
            }
        } catch (Exception ignored) {
        }
        onSysNoticeOpened(intent.getStringExtra("title"), intent.getStringExtra("summary"), extras);
    }

    public void onMessage(Intent intent) {
    }

    protected void onSysNoticeOpened(String title, String summary, Map<String, String> extras) {
    }
}
