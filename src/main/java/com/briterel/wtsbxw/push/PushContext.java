/*
 * Holds one eagerly created shared instance with two callback id and webview pairs; PushReceiver
 * reads the notice-click pair and caches a click to a file while either half is null.
 */
package com.briterel.wtsbxw.push;

import io.dcloud.common.DHInterface.IWebview;

public class PushContext {
    private static PushContext pushContext = new PushContext();

    public String pushMessageCallBackId;
    public IWebview pushMessageCallBackWebView;
    public String pushNoticeClickCallBackId;
    public IWebview pushNoticeClickCallBackWebView;

    private PushContext() {
    }

    public static PushContext getPushContext() {
        return pushContext;
    }

}
