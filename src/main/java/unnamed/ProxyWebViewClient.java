/*
 * Sends every resource request of a Cordova web view through the older url-only
 * shouldInterceptRequest first, and falls back to Cordova's request-based handling when that
 * returns null.
 */
package unnamed;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;

/**
 * Cordova's web view client for the app's pages. The web view asks for each resource through
 * shouldInterceptRequest(WebView, WebResourceRequest), which Cordova answers only for its own
 * local host; the url form, where screens serve their own files (WebActivity's injected
 * cordova.js), is asked first.
 */
public class ProxyWebViewClient extends SystemWebViewClient {

    public ProxyWebViewClient(SystemWebViewEngine parentEngine) {
        super(parentEngine);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Only the url string reaches the url form, so the request's method and headers play no
        // part in that lookup.
        WebResourceResponse response = shouldInterceptRequest(view, request.getUrl().toString());
        return response != null ? response : super.shouldInterceptRequest(view, request);
    }
}
