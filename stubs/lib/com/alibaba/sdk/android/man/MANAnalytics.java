// Stand-in for Aliyun mobile analytics (MAN), which no registry serves: events are only logged.
package com.alibaba.sdk.android.man;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public class MANAnalytics {
    public void init(Application application, Context context) {
        Log.i("MAN", "init " + context.getPackageName());
    }

    public void userRegister(String userNick) {
        Log.i("MAN", "register " + userNick);
    }

    public void updateUserAccount(String userNick, String userId) {
        Log.i("MAN", "login " + userNick + " " + userId);
    }
}
