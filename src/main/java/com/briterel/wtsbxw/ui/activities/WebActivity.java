package com.briterel.wtsbxw.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.briterel.wtsbxw.R;
import com.briterel.wtsbxw.entry.User;
import com.briterel.wtsbxw.entry.WebMenu;
import com.briterel.wtsbxw.ui.widget.HeaderLayout;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaResourceApi;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.json.JSONException;

import unnamed.AppRouter;
import unnamed.ActionBarHelper;
import unnamed.CookieJarHolder;
import unnamed.FileSizeFormatter;
import unnamed.HashUtils;
import unnamed.InjectedResource;
import unnamed.InjectedResourceRegistry;
import unnamed.IntentProvider;
import unnamed.KeyboardHeightAdjuster;
import unnamed.ProxyChromeClient;
import unnamed.ProxyWebViewClient;
import unnamed.RequestExecutor;
import unnamed.ResourcesHelper;
import unnamed.StatusBarHelper;
import unnamed.StreamUtils;
import unnamed.UserSession;

public class WebActivity extends CordovaActivity implements IntentProvider {

    /**
     * Compiled lazily by getUrlPattern and shared by all instances; the lock on the log-tag string
     * literal guards the first compile.
     */
    private static Pattern urlPattern;

    /**
     * Root inflated from activity_web that wraps the web view; set in setContentView and recolored
     * when fullscreen custom views show or hide.
     */
    private View contentView;
    private HeaderLayout headerLayout;
    private ProgressBar progressBar;
    /**
     * Target address from the "url" intent extra; onCreate finishes early when it is empty, so
     * later code treats it as non-null.
     */
    private String url;
    /**
     * Created while the activity's fields initialize on the main thread, so the menu reset posted
     * by clearMenu runs on the UI thread.
     */
    private final Handler handler = new Handler();
    /**
     * Main page body written by requestHtmlTask and returned by shouldInterceptRequest once
     * htmlReady is true.
     */
    private InputStream htmlStream;
    private String htmlMimeType;
    /**
     * Starts true, so shouldInterceptRequest does not block unless it is set false first; volatile
     * plus htmlLock make writes from the fetching thread visible to the web thread.
     */
    private volatile boolean htmlReady = true;
    private final Object htmlLock = new Object();
    /**
     * Taken in onCreate and used only in log lines that measure request and wait intervals.
     */
    private long startTime;

    @Override
    public Resources getResources() {
        // Every resource lookup passes through ResourcesHelper.adjust, so layouts and dimensions
        // inflated here use the adjusted values.
        return ResourcesHelper.adjust(super.getResources());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getIntent().getStringExtra("url");
        // Finishing before super.init means the Cordova web view is never created when there is
        // nothing to show.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        startTime = System.currentTimeMillis();
        // super.init creates appView and calls setContentView with the web view, which the
        // override below wraps in the header layout.
        super.init();

        // These settings apply only when the engine is the system WebView; with another engine the
        // custom clients are not installed and Cordova defaults stay.
        if (appView.getView() instanceof SystemWebView) {
            SystemWebView webView = (SystemWebView) appView.getView();
            if (Build.VERSION.SDK_INT < 23) {
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            webView.setVerticalScrollBarEnabled(true);
            webView.setDownloadListener(downloadListener);
            // Remote debugging follows the app's debuggable flag, so only debuggable builds can be
            // inspected.
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
            WebSettings settings = webView.getSettings();
            // The platform user agent is kept and a version token plus the app marker are
            // appended, giving "<platform agent> wtsVersion/<version> wtsApp".
            String userAgent = settings.getUserAgentString();
            StringBuilder builder = new StringBuilder(userAgent);
            builder.append(" ").append("wtsVersion").append("/");
            builder.append("5.3.4").append(" ").append("wtsApp");
            settings.setUserAgentString(builder.toString());
            if (Build.VERSION.SDK_INT >= 21) {
                // Compatibility mode lets https pages load some http sub-resources instead of
                // blocking all mixed content.
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            // A fixed 100 percent zoom stops the system font size from scaling page text.
            settings.setTextZoom(100);
            settings.setAllowFileAccess(true);
            settings.setJavaScriptEnabled(true);
            settings.setAllowFileAccess(true);
            settings.setAppCacheEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setDatabaseEnabled(true);
            // Both clients are built on the Cordova engine, so the bridge keeps working while this
            // class adds injection, titles and progress.
            webView.setWebChromeClient(new InjectingChromeClient((SystemWebViewEngine) appView.getEngine()));
            webView.setWebViewClient(new InjectingWebViewClient((SystemWebViewEngine) appView.getEngine()));
        }

        // Only a "force" value of 1 turns on the login gate; an absent extra reads as 0 and loads
        // directly.
        int needCheck = getIntent().getIntExtra("force", 0);
        Pattern localUrlPattern = getUrlPattern();
        if (1 == needCheck && url != null
                && localUrlPattern.matcher(url.toLowerCase()).matches()) {
            User user = UserSession.getInstance().loadUser();
            if (user == null) {
                // Returning here leaves the page unloaded; onActivityResult either resumes through
                // loadPage or finishes.
                startActivityForResult(new Intent(this, LoginProxyActivity.class), 0x10001);
                return;
            }
            // A stored user with an empty id counts as not yet bound, so the bind-phone screen
            // comes before loading.
            if (TextUtils.isEmpty(user.getData().getId())) {
                startActivityForResult(new Intent(this, BindPhoneActivity.class), 0x10002);
                return;
            }
        }
        loadPage();
    }

    /**
     * Cookies must reach the WebView store before loadUrl so that the first request carries the
     * session.
     */
    private void loadPage() {
        syncCookies(url);
        loadUrl(url);
    }

    /**
     * Copies the cookies the OkHttp persistent jar would send for this URL into the WebView
     * CookieManager, so pages share the native session. Any failure is only logged and loading
     * goes on without them.
     */
    private void syncCookies(String url) {
        try {
            CookieSyncManager.createInstance(this);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);

            PersistentCookieJar cookieJar = CookieJarHolder.getInstance().getCookieJar();
            HttpUrl httpUrl = HttpUrl.parse(url);
            if (httpUrl == null) return;
            List<Cookie> cookies = cookieJar.loadForRequest(httpUrl);
            for (Cookie cookie : cookies) {
                // Each cookie is rewritten with its own domain and path; for example name "sid",
                // value "abc", domain "appsite.example", path "/" becomes
                // "sid=abc;domain=appsite.example;path=/". Expiry and secure flags are not carried
                // over.
                cookieManager.setCookie(url, cookie.name() + "=" + cookie.value() + ";domain="
                        + cookie.domain() + ";path=" + cookie.path());
            }

            // Before API 21 cookies are saved through CookieSyncManager.sync; from API 21 on,
            // flush writes them to storage.
            if (Build.VERSION.SDK_INT < 21) {
                CookieSyncManager.getInstance().sync();
            } else {
                CookieManager.getInstance().flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prepares the main page body off the UI thread: a cached copy, if any, is published at once,
     * then the network response is fetched and, for the app's main host, rewritten and cached for
     * the next load.
     */
    private final Runnable requestHtmlTask = new Runnable() {
        @Override
        public void run() {
            Uri uri = Uri.parse(url);
            int urlType = CordovaResourceApi.getUriType(uri);
            InputStream cachedStream = openCachedHtml(url);
            // Publishing the cached body first lets shouldInterceptRequest answer without waiting
            // for the network, while the fetch below still refreshes the cache.
            if (cachedStream != null) {
                htmlStream = cachedStream;
                htmlMimeType = "text/html";
                synchronized (htmlLock) {
                    htmlReady = true;
                    htmlLock.notifyAll();
                }
            }
            // Only the two Cordova URI types checked here are fetched; any other type goes
            // straight to releasing the waiters.
            if (urlType == 5 || urlType == 6) {
                Log.d("WebActivity.Log", "Request html.");
                try {
                    URL targetURL = new URL(uri.toString());
                    HttpURLConnection connection = (HttpURLConnection) targetURL.openConnection();
                    connection.setRequestMethod("GET");
                    // Because gzip is requested explicitly, the body is unpacked by hand below
                    // when the server reports gzip encoding.
                    connection.addRequestProperty("Accept-Encoding", "gzip");
                    connection.setDoInput(true);
                    String contentType = connection.getHeaderField("Content-Type");
                    // Parameters are dropped so the comparison below sees only the media type; for
                    // example "text/html; charset=utf-8" becomes "text/html".
                    if (null != contentType) contentType = contentType.split(";")[0];
                    connection.getContentLength();

                    // A cached body has already set the type to text/html, and that value is kept.
                    if (htmlMimeType == null) htmlMimeType = contentType;
                    int responseCode = connection.getResponseCode();
                    InputStream inputStream = null;
                    // Any status other than 200 leaves inputStream null, so nothing from the
                    // network is served or cached.
                    if (responseCode == 200) {
                        String contentEncoding = connection.getContentEncoding();
                        inputStream = connection.getInputStream();
                        if (null != contentEncoding && contentEncoding.contains("gzip")) {
                            inputStream = new GZIPInputStream(inputStream);
                        }
                    }
                    // Only HTML from the main host is rewritten; other content is passed through
                    // unchanged.
                    if (inputStream != null && "text/html".equalsIgnoreCase(contentType)
                            && url != null && url.toLowerCase().startsWith("https://bx.appsite.example".toLowerCase())) {
                        String body = StreamUtils.readText(inputStream, "UTF-8");
                        StringBuilder sb = new StringBuilder(body);
                        // The script tag goes just before the closing html tag; when indexOf
                        // returns -1 or 0, the page is served without it.
                        int endIndex = sb.indexOf("</html>");
                        if (endIndex > 0) {
                            // The id myWtsCordova lets the script added in onPageFinished find
                            // this tag and skip adding a second copy.
                            sb.insert(endIndex, "\n<script src=\"https://injection/www/cordova.js\" "
                                    + "type=\"text/javascript\" id=\"myWtsCordova\"></script>\n");
                        }
                        // When a cached body has already been published, it stays the response for
                        // this load and the fresh rewrite only goes to the cache.
                        if (htmlStream == null)
                            htmlStream = new ByteArrayInputStream(sb.toString().getBytes());
                        cacheHtml(url, sb.toString());
                    } else {
                        if (htmlStream == null) htmlStream = inputStream;
                    }
                } catch (Exception e) {
                    Log.w("WebActivity.Log", "Request error: ", e);
                }
            }

            // Waiters are released even after a failed fetch, so shouldInterceptRequest falls back
            // to normal loading instead of blocking.
            synchronized (htmlLock) {
                htmlReady = true;
                htmlLock.notifyAll();
            }
            Log.d("WebActivity.Log", "Request html time:" + (System.currentTimeMillis() - startTime));
        }
    };

    /**
     * The cache file is named by a hash of the URL bytes in the app cache directory; a missing or
     * unreadable file returns null, meaning there is no cached copy.
     */
    private InputStream openCachedHtml(String url) {
        String cacheKey = HashUtils.hash(url.getBytes());
        File cacheDir = getCacheDir();
        File cacheFile = new File(cacheDir, cacheKey);
        try {
            return new FileInputStream(cacheFile);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Overwrites the hashed cache file for this URL; write failures are only logged and the caller
     * is not told.
     */
    private void cacheHtml(String url, String html) {
        String cacheKey = HashUtils.hash(url.getBytes());
        File cacheDir = getCacheDir();
        File cacheFile = new File(cacheDir, cacheKey);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(cacheFile);
            fos.write(html.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    // Flush and close also run after a failed write, so the stream is released.
                    fos.flush();
                    fos.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    @Override
    public final void setContentView(View view) {
        // Only the Cordova web view is wrapped; any other view replaces the content as given.
        if (view == appView.getView()) {
            // The inflated root supplies the header, progress bar and web_container that the title
            // and progress code use.
            contentView = LayoutInflater.from(this).inflate(R.layout.activity_web, null);
            headerLayout = (HeaderLayout) contentView.findViewById(R.id.common_actionbar);
            progressBar = (ProgressBar) contentView.findViewById(R.id.progressBar);
            FrameLayout container = (FrameLayout) contentView.findViewById(R.id.web_container);
            container.addView(view, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            super.setContentView(contentView);
        } else {
            super.setContentView(view);
        }
        // Resets the header to a back-button title with empty text and no menu.
        showMenu("", null);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // Runs each time the content is replaced, so the status bar color and keyboard handling
        // follow the new root.
        ActionBarHelper.setStatusBarColor(this, getPrimaryDarkColor());
        View content = findViewById(android.R.id.content);
        StatusBarHelper.setup(this);
        ActionBarHelper.fitStatusBar(this, content);
        KeyboardHeightAdjuster.attach(content);
    }

    /**
     * resolveAttribute with resolveRefs true follows theme references to the final value, and
     * tv.data holds that color as an int.
     */
    public final int getPrimaryDarkColor() {
        TypedValue tv = new TypedValue();
        getTheme().resolveAttribute(R.attr.colorPrimaryDark, tv, true);
        return tv.data;
    }

    /**
     * A plain title with a left back icon; BackButtonListener walks web history before closing.
     */
    public void showTitle(String title) {
        headerLayout.setTitleStyle(HeaderLayout.TitleStyle.TITLE_LIFT_IMAGEBUTTON);
        headerLayout.setTitleWithLeftIcon(title, R.drawable.base_action_bar_back_bg_selector, new BackButtonListener());
    }

    public void showTitleWithImageAndButton(String title, int imageId, String text,
                                            HeaderLayout.RightClickListener listener) {
        // Looks the header up again in the current content instead of relying on the stored field.
        headerLayout = (HeaderLayout) findViewById(R.id.common_actionbar);
        headerLayout.setTitleStyle(HeaderLayout.TitleStyle.TITLE_DOUBLE_IMAGEBUTTON);
        headerLayout.setTitleWithLeftIcon(title, R.drawable.base_action_bar_back_bg_selector, new BackButtonListener());
        headerLayout.setTitleWithRightButton(title, imageId, text, listener);
    }

    public void showTitleWithImageButton(String title, int imageId,
                                         HeaderLayout.RightClickListener listener) {
        headerLayout.setTitleStyle(HeaderLayout.TitleStyle.TITLE_DOUBLE_IMAGEBUTTON);
        headerLayout.setTitleWithLeftIcon(title, R.drawable.base_action_bar_back_bg_selector, new BackButtonListener());
        headerLayout.setTitleWithRightIcon(title, imageId, listener);
    }

    /**
     * Kept as a field so that onCreate can hand the same listener to the web view.
     */
    private final DownloadListener downloadListener = (url, userAgent, contentDisposition, mimeType, contentLength) ->
            onDownloadStart(url, userAgent, contentDisposition, mimeType, contentLength);

    private void onDownloadStart(String url, String userAgent, String contentDisposition,
                                 String mimeType, long contentLength) {
        // Downloads without a MIME type are ignored.
        if (mimeType == null)
            return;

        // PDFs open in the in-app viewer; when the PDF is the page this activity was opened for,
        // this screen closes, so back returns to the caller.
        if (mimeType.equalsIgnoreCase("application/pdf")) {
            String echoUrl = getIntent().getStringExtra("url");
            Intent intent = new Intent(getApplicationContext(), PDFViewActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
            // Passing 0 twice turns off the transition animation.
            overridePendingTransition(0, 0);
            if (echoUrl.equalsIgnoreCase(url))
                finish();
        } else {
            // Other files get a non-cancelable dialog showing the formatted size; only the
            // positive button hands the URL to another app, and the negative button just dismisses
            // it.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("大小：" + FileSizeFormatter.format(contentLength));
            builder.setTitle("下载提示");
            builder.setCancelable(false);
            builder.setNegativeButton(getString(R.string.cancel), null);
            builder.setPositiveButton(getString(R.string.ok), (dialog, which)
                    -> openUrlInBrowser(url, dialog, which));
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    private void openUrlInBrowser(String url, DialogInterface dialog, int which) {
        // ACTION_VIEW lets the system choose which installed app opens the address.
        final Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result of the login screen started from onCreate; a failed or canceled login closes this
        // screen, since the gated page cannot be shown.
        if (0x10001 == requestCode) {
            if (Activity.RESULT_OK != resultCode) {
                finish();
                return;
            }
            // The user is read again after login, because the account may still need the phone
            // binding step.
            User user = UserSession.getInstance().loadUser();
            if (user == null) {
                finish();
                return;
            }
            if (TextUtils.isEmpty(user.getData().getId())) {
                startActivityForResult(new Intent(
                        this, BindPhoneActivity.class), 0x10002);
            } else {
                loadPage();
            }
        } else if (0x10002 == requestCode) {
            if (Activity.RESULT_OK != resultCode) {
                finish();
            } else {
                loadPage();
            }
        }
        // Cordova's own handling runs afterwards, so plugin results for other request codes still
        // arrive.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // GeneralPlugin asks through ActivityCompat, whose answers Cordova's base hands no plugin
        try {
            appView.getPluginManager().getPlugin("GeneralPlugin").onRequestPermissionResult(requestCode, permissions, grantResults);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Kept as a field so that showMenuButtons can cancel exactly this pending reset.
     */
    private final Runnable clearMenuTask = () -> resetTitle();

    /**
     * Runs when a page starts loading and schedules the header reset 300 ms later instead of at
     * once, so a menu that arrives within that window can cancel it.
     */
    public void clearMenu() {
        // The interned log-tag literal is a monitor shared by clearMenu, showMenuButtons and
        // getUrlPattern; notifyAll wakes a showMenuButtons that is waiting.
        synchronized ("WebActivity.Log") {
            Log.d("WebActivity.Log", "clearMenu: ");
            handler.postDelayed(clearMenuTask, 300);
            "WebActivity.Log".notifyAll();
        }
    }

    /**
     * A null title keeps the current header text and drops the menu.
     */
    private void resetTitle() {
        showMenu(null, null);
    }

    /**
     * Work goes to RequestExecutor, so the wait in showMenuButtons never blocks the caller's
     * thread.
     */
    public void showMenus(final WebMenu... menus) {
        Runnable showMenuTask = () -> showMenuButtons(menus);
        RequestExecutor.getInstance().execute(showMenuTask);
    }

    /**
     * Waits up to 100 ms or until clearMenu notifies, then removes any pending reset. For example,
     * a page start at t=0 posts a reset for t=300; menus arriving at t=50 remove it, and the menu
     * stays.
     */
    private void showMenuButtons(WebMenu[] menus) {
        synchronized ("WebActivity.Log") {
            try {
                "WebActivity.Log".wait(100);
            } catch (Exception e) {
                e.printStackTrace();
            }
            handler.removeCallbacks(clearMenuTask);
            Log.d("WebActivity.Log", "showMenuButton");
            // Header views can only be changed on the UI thread.
            runOnUiThread(() -> applyMenus(menus));
        }
    }

    /**
     * Only the first menu is shown; a null or empty array leaves the header unchanged.
     */
    private void applyMenus(WebMenu[] menus) {
        if (menus != null && menus.length > 0)
            showMenu(null, menus[0]);
    }

    public static Pattern getUrlPattern() {
        synchronized ("WebActivity.Log") {
            if (urlPattern == null) {
                urlPattern = Pattern.compile("(^((http|https)://)([a-z0-9-]+\\.)+appsite-cdn\\.example(:\\d+)?([/?#].*)?$)|" +
                        "(^((http|https)://)([a-z0-9-]+\\.)+appsite\\.example(:\\d+)?([/?#].*)?$)|(^file:///android_asset/.*)");
            }
            return urlPattern;
        }
    }

    /**
     * After a matching page finishes, runs a javascript: URL that adds cordova.js to the head
     * unless a script with id myWtsCordova is already present, so a page that already has the tag
     * does not get a second copy.
     */
    private void injectCordovaScript(WebView webView, String url) {
        Pattern localUrlPattern = getUrlPattern();
        if (url != null
                && localUrlPattern.matcher(url.toLowerCase()).matches()) {
            StringBuilder builder = new StringBuilder();
            builder.append("javascript:(function() {");
            builder.append("if(document.scripts.myWtsCordova != null)return;");
            builder.append("var script = document.createElement(\"script\");");
            // This host is never fetched over the network; shouldInterceptRequest answers it from
            // InjectedResourceRegistry.
            builder.append("script.src=\"https://injection/www/cordova.js\";");
            builder.append("script.type=\"text/javascript\";");
            builder.append("script.id=\"myWtsCordova\";");
            builder.append("document.head.appendChild(script);");
            builder.append("})()");
            webView.loadUrl(builder.toString());
        }
    }

    /**
     * Adds the menu reset, script injection, an error page and local resource serving on top of
     * Cordova's client.
     */
    class InjectingWebViewClient extends ProxyWebViewClient {

        InjectingWebViewClient(SystemWebViewEngine parentEngine) {
            super(parentEngine);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            clearMenu();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            injectCordovaScript(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Any load error swaps in the bundled notfind page; history is cleared half a second
            // later, so back does not return to the failed address.
            view.loadUrl("file:///android_asset/www/notfind.html");
            view.postDelayed(view::clearHistory, 500);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            Log.d("WebActivity.Log", "url:" + url + " Request interval: "
                    + (System.currentTimeMillis() - startTime));
            synchronized (htmlLock) {
                // The loop re-checks the flag after every wakeup; an interrupt is logged and the
                // wait resumes.
                while (!htmlReady) {
                    try {
                        htmlLock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Only the exact page address, compared ignoring case, gets the prepared body,
            // declared as UTF-8.
            if (htmlStream != null && url.equalsIgnoreCase(WebActivity.this.url)) {
                Log.d("WebActivity.Log", "wait html time:" + (System.currentTimeMillis() - startTime));
                return new WebResourceResponse(htmlMimeType, "UTF-8", htmlStream);
            }

            if (url.equalsIgnoreCase(WebActivity.this.url)) {
                Log.d("WebActivity.Log", "Html stream empty.");
            }

            final String prefix = "https://injection/";
            if (url.contains(prefix)) {
                String path = url.substring(url.indexOf(prefix) + prefix.length());
                InjectedResource resource = InjectedResourceRegistry.getInstance().find(path);
                if (resource != null)
                    return new WebResourceResponse(resource.getMimeType(), "UTF8", resource.getStream());
            }
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }
    }

    /**
     * Keeps Cordova's chrome client behavior and adds title, menu, progress and fullscreen
     * handling.
     */
    class InjectingChromeClient extends ProxyChromeClient {
        InjectingChromeClient(SystemWebViewEngine parentEngine) {
            super(parentEngine);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Posted to the UI thread because it changes header views.
            runOnUiThread(() -> updateTitle(title, view));
        }

        private void updateTitle(String title, WebView webView) {
            // A title containing the main host address is shown as empty.
            if (title != null && title.contains("https://bx.appsite.example"))
                title = "";
            String url = webView.getUrl();
            // Pages from one outside service host get a fixed title; the current menu is kept in
            // both branches.
            if (!TextUtils.isEmpty(url) && url.startsWith("https://webpage.qidian.qq.com")) {
                showMenu("客服咨询", menu);
            } else {
                showMenu(title, menu);
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // The bar shows while progress is below 100 and hides once loading completes.
            progressBar.setProgress(newProgress);
            if (newProgress < 100) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            // While a fullscreen view is up, the page and its wrapper turn black and the header
            // becomes invisible but keeps its space; onHideCustomView undoes all of this.
            super.onShowCustomView(view, callback);
            appView.getView().setVisibility(View.VISIBLE);
            appView.getView().setBackgroundColor(Color.BLACK);
            headerLayout.setVisibility(View.INVISIBLE);
            contentView.setBackgroundColor(Color.BLACK);
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            contentView.setBackgroundColor(Color.TRANSPARENT);
            appView.getView().setBackgroundColor(Color.TRANSPARENT);
            appView.getView().setVisibility(View.VISIBLE);
            headerLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        }
    }

    /**
     * Back in the header steps through web history first and closes the screen only when there is
     * no history left.
     */
    public class BackButtonListener implements HeaderLayout.LeftClickListener {

        @Override
        public void onClick() {
            if (appView.canGoBack()) {
                appView.backHistory();
            } else {
                finish();
            }
        }
    }

    /**
     * The menu shown in the header; both click handlers read it, so it must be non-null while a
     * menu button is visible.
     */
    private WebMenu menu;

    private void onImageMenuClick() {
        AppRouter.getInstance().route(this, menu.getAction());
    }

    private void onTextMenuClick() {
        AppRouter.getInstance().route(this, menu.getAction());
    }

    /**
     * Synchronized on the activity because several paths reach it; a null title keeps the current
     * header text, and the menu type picks the style: no menu gives a back-only title, IMAGE an
     * icon button, TEXT an image-and-text button.
     */
    private synchronized void showMenu(String title, final WebMenu menu) {
        if (title == null) {
            title = headerLayout.getTitleText();
        }
        this.menu = menu;
        if (this.menu == null) {
            showTitle(title);
        } else if (menu.getType() == WebMenu.TYPE.IMAGE) {
            showTitleWithImageButton(title, this.menu.getLayout(), this::onImageMenuClick);
        } else if (menu.getType() == WebMenu.TYPE.TEXT) {
            showTitleWithImageAndButton(title, this.menu.getLayout(),
                    this.menu.getContent(), this::onTextMenuClick);
        } else if (menu.getType() == WebMenu.TYPE.IMAGE2) {

        }
    }

    /**
     * Holds at most the latest result from onActivityReenter, keyed by result code.
     */
    private final SparseArray<Intent> pendingIntents = new SparseArray<>(3);

    @Override
    public Intent provideIntent() {
        if (pendingIntents.size() == 0)
            return null;
        Intent intent = pendingIntents.get(pendingIntents.keyAt(0));
        pendingIntents.clear();
        return intent;
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        // Clearing first keeps only the newest result, so keyAt(0) in provideIntent always finds
        // it.
        pendingIntents.clear();
        pendingIntents.put(resultCode, data);
    }

}
