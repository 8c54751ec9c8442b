/*
 * Plugs into DCloud's IFeature interface. Setup and teardown do nothing, and execute answers only
 * the "test" action with a wrapped JavaScript value, returning null for any other action.
 */
package com.briterel.wtsbxw.webview;

import io.dcloud.common.DHInterface.AbsMgr;
import io.dcloud.common.DHInterface.IFeature;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.util.JSUtil;

public class WebViewMode_FeatureImpl implements IFeature {

    @Override
    public void init(AbsMgr absMgr, String featureName) {

    }

    @Override
    public void dispose(String id) {

    }

    @Override
    public String execute(IWebview pWebview, String pActionName, String[] pArguments) {
        if ("test".equals(pActionName)) {
            return JSUtil.wrapJsVar("xxxxxxxxxx");
        }
        return null;
    }

}
