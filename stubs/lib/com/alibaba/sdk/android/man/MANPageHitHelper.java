// Stand-in for Aliyun mobile analytics (MAN), which no registry serves: page hits are only logged.
package com.alibaba.sdk.android.man;

import android.app.Activity;
import android.util.Log;

public class MANPageHitHelper {
    public void pageAppear(Activity activity) {
        Log.i("MAN", "page appear " + activity.getClass().getSimpleName());
    }

    public void pageDisAppear(Activity activity) {
        Log.i("MAN", "page disappear " + activity.getClass().getSimpleName());
    }
}
