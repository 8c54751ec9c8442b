/*
 * Subclasses Cordova's SystemWebChromeClient without changes, passing the web view engine to its
 * constructor.
 */
package unnamed;

import org.apache.cordova.engine.SystemWebChromeClient;
import org.apache.cordova.engine.SystemWebViewEngine;

/**
 * Cordova's chrome client (the JS bridge's prompt, dialogs, file chooser) for the app's pages.
 */
public class ProxyChromeClient extends SystemWebChromeClient {

    public ProxyChromeClient(SystemWebViewEngine parentEngine) {
        super(parentEngine);
    }
}
