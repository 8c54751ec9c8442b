/*
 * Runs WebActivity, its Cordova GeneralPlugin, and the download, PDF, gallery, video, voice and
 * update screens under Robolectric against the local backend. setUp resets the backend, grants
 * storage and binds FileDownloader's service in this same process, and tearDown destroys every
 * WebActivity opened through open so Cordova's load timeout cannot reach a later test. The inner
 * Page class opens a WebActivity, performs cordova.js's gap_init prompt to get the bridge secret,
 * then calls plugin actions through ExposedJsApi.exec and collects each callback's answers from
 * the encoded message queue. Other helpers run a started DownLoadActivity to its result and hand
 * that back to its caller, and map FileProvider Uris back to files.
 */
package com.briterel.wtsbxw.ui.activities;

import static com.briterel.wtsbxw.ui.activities.AccountScreensTest.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.IBinder;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.briterel.wtsbxw.R;
import com.briterel.wtsbxw.Waits;
import com.briterel.wtsbxw.entry.User;
import com.briterel.wtsbxw.entry.WtsAppVersion;
import com.briterel.wtsbxw.ui.widget.HeaderLayout;
import com.briterel.wtsbxw.ui.widget.video.VideoPlayer;
import com.github.barteksc.pdfviewer.PDFView;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.apache.cordova.ExposedJsApi;
import org.apache.cordova.engine.SystemWebView;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import backend.StandInBackend;
import unnamed.ApiClient;
import unnamed.RequestBodies;
import unnamed.UpdateDialog;
import unnamed.UserSession;
import unnamed.VoicePlayerView;

/**
 * The web area: WebActivity and GeneralPlugin (the page's part played through Cordova's JS
 * bridge, as cordova.js does), downloads, PDF, gallery, video, voice and the app update, against
 * the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {
    /** A page of the app's own site: WebActivity's pattern trusts it. Robolectric's web view fetches nothing. */
    private static final String APP_PAGE = "https://bx.appsite.example/h5/center.html";
    /**
     * The account every login here uses; the getUserInfo test expects it to come back with id
     * U10001.
     */
    private static final String PHONE = "13000000001";

    private StandInBackend backend;
    /**
     * The Robolectric application, used for intents, permissions, the package manager and the
     * content resolver.
     */
    private Application app;
    /** Cordova times a page's load out after 20 s with an error dialog; Robolectric's web view never ends a load. */
    private final List<ActivityController<WebActivity>> webScreens = new ArrayList<>();

    @Before
    public void setUp() {
        backend = StandInBackend.start();
        backend.reset();
        app = RuntimeEnvironment.getApplication();
        // Storage is granted up front; the download and gallery tests deny it again where a
        // refusal is checked.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // FileDownloader binds its download service: hand it the real one, as the system would
        FileDownloadService.SeparateProcessService service = Robolectric.setupService(FileDownloadService.SeparateProcessService.class);
        // The binder from onBind is registered for the service's ComponentName, so
        // FileDownloader's bindService connects to this instance.
        IBinder binder = service.onBind(new Intent(app, FileDownloadService.SeparateProcessService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FileDownloadService.SeparateProcessService.class), binder);
        // the service process's snapshots go to its handler; here both processes are one, so the app's side takes them again
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
        // each download event goes to the main thread at once: a 10 ms batch cut off at a test's end would hold back the next test's
        FileDownloader.setGlobalPost2UIInterval(0);
    }

    @After
    public void tearDown() {
        // Queued work is let run before the screens are destroyed.
        Waits.settle();
        webScreens.forEach(ActivityController::destroy); // cancels those timers, so no dialog reaches a later test
        UserSession.getInstance().clearUser();
        // Unbinds FileDownloader, so the next setUp's service is the one it binds.
        FileDownloader.getImpl().unBindService();
    }

    // ------------------------------------------------------------------ WebActivity

    @Test
    public void webActivityShowsTheBackendPageAndServesCordovaJs() throws Exception {
        // A backend page, which WebActivity's pattern refuses (see onlyTheAppsOwnPagesAreTrusted),
        // so only its title and progress are checked here.
        String url = backend.baseUrl() + "/h5/claim_guide.html";
        Page page = new Page(url);
        // Robolectric's web view only records the URL it was asked to load.
        assertEquals(url, shadowOf(page.webView).getLastLoadedUrl());
        // the web view fetches the page; its title reaches the header, the finished load hides the bar
        String html = read(new URL(url).openStream());
        // The regex keeps what lies between <title> and </title> in the fetched HTML; that is
        // handed to the chrome client as a real load would hand it.
        page.webView.getWebChromeClient().onReceivedTitle(page.webView, html.replaceAll("(?s).*<title>(.*)</title>.*", "$1"));
        // Progress 100 is a finished load; after idling, the bar must be GONE.
        page.webView.getWebChromeClient().onProgressChanged(page.webView, 100);
        idle();
        assertEquals("claim_guide.html", page.header().getTitleText());
        assertEquals(View.GONE, page.activity.findViewById(R.id.progressBar).getVisibility());

        // on the app's own pages cordova.js is injected, and the web view gets it from the assets
        Page appPage = new Page(APP_PAGE);
        // The start and finish callbacks are invoked directly, since Robolectric's web view never
        // loads anything itself.
        appPage.webView.getWebViewClient().onPageStarted(appPage.webView, APP_PAGE, null);
        appPage.webView.getWebViewClient().onPageFinished(appPage.webView, APP_PAGE);
        // The injection is a javascript: URL loaded into the view, so the last loaded URL carries
        // the script tag that points at the injection host.
        assertTrue(shadowOf(appPage.webView).getLastLoadedUrl().contains("script.src=\"https://injection/www/cordova.js\""));
        // Requests to the injection host are answered by the client's shouldInterceptRequest with
        // the bundled file and its mime type.
        WebResourceResponse js = appPage.request("https://injection/www/cordova.js");
        assertEquals("application/javascript", js.getMimeType());
        assertTrue(read(js.getData()).startsWith("// Platform: cordova-android"));
        assertTrue(read(appPage.request("https://injection/www/cordova_plugins.js").getData()).contains("cordova/plugin_list"));
        // A path that is not among the served files gets null, so the app does not answer it.
        assertNull(appPage.request("https://injection/splash/splash.png"));
    }

    @Test
    public void forcedPagesWaitForTheLoginAndBackWalksThePageHistory() throws Exception {
        // force=1 makes WebActivity require a login before it loads anything.
        Intent intent = new Intent(app, WebActivity.class).putExtra("url", APP_PAGE).putExtra("force", 1);
        WebActivity activity = open(intent);
        // With no user, the screen starts LoginProxyActivity for a result and holds the page back.
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginProxyActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(0x10001, login.requestCode);
        SystemWebView webView = webViewOf(activity);
        // Nothing is loaded while that login is pending.
        assertNull(shadowOf(webView).getLastLoadedUrl());

        // The user logs in before the result arrives, so RESULT_OK finds a session and the page
        // loads.
        login(backend, PHONE);
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
        assertEquals(APP_PAGE, shadowOf(webView).getLastLoadedUrl());

        // back: the page's history first, then the screen closes
        shadowOf(webView).pushEntryToHistory(APP_PAGE);
        // Two history entries are pushed, so the first back goes back in the page instead of
        // closing the screen.
        shadowOf(webView).pushEntryToHistory(APP_PAGE + "#detail");
        // The back control is the image button inside the header's left container.
        View back = activity.findViewById(R.id.header_layout_leftview_container).findViewById(R.id.header_layout_imagebuttonlayout);
        back.performClick();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        // With no history left, the same button finishes the activity.
        shadowOf(webView).setCanGoBack(false);
        back.performClick();
        assertTrue(activity.isFinishing());

        // a cancelled login closes the screen
        UserSession.getInstance().clearUser();
        // Opened again with the same forced intent after the session was cleared; a
        // RESULT_CANCELED with no data must finish it.
        WebActivity other = open(intent);
        shadowOf(other).receiveResult(shadowOf(other).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(other.isFinishing());
    }

    @Test
    public void aPdfLinkOfThePageOpensThePdfScreen() {
        Page page = new Page(APP_PAGE);
        String pdf = backend.baseUrl() + "/download/terms.pdf";
        // A PDF download from the page is routed to PDFViewActivity with the link's URL, and the
        // web screen stays open.
        shadowOf(page.webView).getDownloadListener().onDownloadStart(pdf, "", "", "application/pdf", 1024);
        Intent next = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(PDFViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(pdf, next.getStringExtra("url"));
        assertFalse(page.activity.isFinishing());
    }

    // ------------------------------------------------------------------ GeneralPlugin, called as the page does

    @Test
    public void toastLoadingAndDialogActionsAnswerThePage() {
        Page page = new Page(APP_PAGE);
        // exec returns the callback id; showToast is checked on the toast itself rather than
        // through its callback.
        page.exec("showToast", "已保存");
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());

        // showLoading shows a dialog titled with its argument; dismissLoading must hide that same
        // dialog.
        page.exec("showLoading", "加载中");
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertEquals("加载中", ((TextView) loading.findViewById(R.id.loading_title)).getText().toString());
        page.exec("dismissLoading");
        assertFalse(loading.isShowing());

        // Arguments are title, message, positive and negative labels; the callback first hears the
        // dialog's id, n100 being Cordova's number encoding of 100.
        String dialog = page.exec("showDialog", "提示", "确定删除吗？", "确定", "取消");
        assertEquals("[OK n100]", page.results(dialog).toString());
        // The positive tap adds a second answer on the same callback, so the plugin keeps the
        // callback alive after its first answer.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        assertEquals("[OK n100, OK n1]", page.results(dialog).toString());

        // A second dialog gets the next id, 101, with an empty title and no negative label.
        String second = page.exec("showDialog", "", "再看看", "好", "");
        // dismissDialog takes the id handed out above; its own callback answers, while the
        // dialog's callback has still heard only its id.
        String dismiss = page.exec("dismissDialog", 101);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("[OK n3]", page.results(dismiss).toString());
        assertEquals("[OK n101]", page.results(second).toString());
        // An id that was never handed out answers with an error.
        assertTrue(page.results(page.exec("dismissDialog", 999)).get(0).startsWith("ERROR"));
    }

    @Test
    public void deviceUserRouterPdfAndCloseActionsAnswerThePage() throws Exception {
        Page page = new Page(APP_PAGE);
        // A result reads "OK " plus the payload; the device info payload is a JSON object, so
        // dropping three characters leaves the JSON.
        JSONObject device = new JSONObject(page.results(page.exec("getDeviceInfo")).get(0).substring(3));
        assertEquals("Android", device.getString("platform"));
        assertEquals(Build.VERSION.RELEASE, device.getString("deviceVersion"));
        assertTrue(device.getInt("deviceWidth") > 0);

        // Without a login, getUserInfo fails with the string Error.
        assertEquals("ERROR sError", page.results(page.exec("getUserInfo")).get(0));
        User user = login(backend, PHONE);
        // The user info comes as a string message, "OK s{...}", so four characters are dropped
        // before parsing, one more than for the device info.
        JSONObject info = new JSONObject(page.results(page.exec("getUserInfo")).get(0).substring(4));
        assertEquals("U10001", info.getString("id"));
        assertEquals(user.token, info.getString("token"));

        assertEquals("[OK sOK]", page.results(page.exec("router", "wts://pdf?url=" + backend.baseUrl() + "/download/a.pdf", 0)).toString());
        Intent routed = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(PDFViewActivity.class.getName(), routed.getComponent().getClassName());
        assertEquals(backend.baseUrl() + "/download/a.pdf", routed.getStringExtra("url"));
        // An unknown route answers with an error.
        assertEquals("[ERROR sError]", page.results(page.exec("router", "wts://nowhere", 0)).toString());

        // readPdf passes its second argument on as the title extra.
        page.exec("readPdf", backend.baseUrl() + "/download/b.pdf", "条款");
        Intent pdf = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(PDFViewActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals("条款", pdf.getStringExtra("title"));

        // close finishes the web screen.
        page.exec("close");
        assertTrue(page.activity.isFinishing());
    }

    @Test
    public void menuActionsSetAndClearThePageMenu() {
        Page page = new Page(APP_PAGE);
        View right = page.activity.findViewById(R.id.header_layout_rightview_container);
        // sendMate with share shows the right header icon; the header changes after a delay, so
        // the wait advances the clock.
        page.exec("sendMate", "share", "好文分享");
        Waits.untilAdvancingClock(() -> right.getVisibility() == View.VISIBLE);
        // Tapping the icon opens SharePopupWindow with sendMate's second argument as its url
        // extra.
        right.findViewById(R.id.header_layout_imagebuttonlayout).performClick();
        Intent share = shadowOf(page.activity).getNextStartedActivity();
        assertEquals("com.briterel.wtsbxw.ui.activities.SharePopupWindow", share.getComponent().getClassName());
        assertEquals("好文分享", share.getStringExtra("url"));

        // hideRightIcon hides the whole right container.
        page.exec("hideRightIcon");
        Waits.untilAdvancingClock(() -> right.getVisibility() == View.GONE);
        assertEquals(View.GONE, right.getVisibility());

        page.exec("rightIcon", "wts://pdf?url=x.pdf");
        Waits.untilAdvancingClock(() -> right.getVisibility() == View.VISIBLE);
        right.findViewById(R.id.header_layout_imagebuttonlayout).performClick();
        assertEquals("x.pdf", shadowOf(page.activity).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void downloadAndLogoutActionsReportTheirScreensResult() throws Exception {
        login(backend, PHONE);
        Page page = new Page(APP_PAGE);
        // the mime the page gives names the file when the url has none
        String download = page.exec("download", backend.baseUrl() + "/download/claim-form", "pdf");
        // runDownloadFor runs the DownLoadActivity the plugin started and feeds its result back; 1
        // means saved.
        assertEquals(1, runDownloadFor(page.activity));
        // As with the user info, the answer is a string holding JSON, so four characters are
        // dropped before parsing.
        JSONObject done = new JSONObject(page.results(download).get(0).substring(4));
        assertEquals(1, done.getInt("code"));
        // The URL has no extension, so the file is named claim-form plus the pdf type the page
        // gave.
        assertTrue(done.getString("result").endsWith("tmpdir1/claim-form.pdf"));
        assertTrue(new File(done.getString("result")).length() > 0);

        // logout starts LogoutActivity for a result; the has_tips extra must be false.
        String logout = page.exec("logout");
        ShadowActivity.IntentForResult next = shadowOf(page.activity).getNextStartedActivityForResult();
        assertFalse(next.intent.getBooleanExtra("has_tips", true));
        // LogoutActivity is run from that intent and finishes during setup; its result code and
        // data are then handed back to the web screen by hand.
        LogoutActivity logoutActivity = Robolectric.buildActivity(LogoutActivity.class, next.intent).setup().get();
        assertTrue(logoutActivity.isFinishing());
        shadowOf(page.activity).receiveResult(next.intent, shadowOf(logoutActivity).getResultCode(), shadowOf(logoutActivity).getResultIntent());
        assertEquals("[OK sOK]", page.results(logout).toString());
        // Once the result is back, the page hears OK and no user is stored.
        assertNull(UserSession.getInstance().loadUser());
    }

    @Test
    public void galleryAndVideoActionsOpenTheirScreensFromThePicture() throws Exception {
        Page page = new Page(APP_PAGE);
        // Robolectric's WebView measures 0x0: it takes its container's frame, as on a device
        View container = page.activity.findViewById(R.id.web_container);
        // Setting right and bottom gives the view its container's size without a layout pass.
        page.webView.setRight(container.getWidth());
        page.webView.setBottom(container.getHeight());
        int width = page.webView.getWidth();
        assertTrue(width > 0);
        String[] urls = {backend.baseUrl() + "/img/a.png", backend.baseUrl() + "/img/b.png"};
        // Arguments: the tapped picture's index, the URLs as a JSON array, each picture's
        // rectangle on the page, and the web view's width.
        page.exec("showGallery", 1, new JSONArray(urls).toString(),
                "[{\"left\":0,\"top\":0,\"right\":50,\"bottom\":40},{\"left\":60,\"top\":0,\"right\":110,\"bottom\":40}]", width);
        Intent[] gallery = new Intent[1];
        // The start is delayed, so the clock advances until an intent shows up; the one-slot array
        // lets the lambda hand that intent out.
        Waits.untilAdvancingClock(() -> (gallery[0] = shadowOf(page.activity).getNextStartedActivity()) != null);
        assertEquals(ShowGalleryActivity.class.getName(), gallery[0].getComponent().getClassName());
        assertEquals(new JSONArray(urls).toString(), gallery[0].getStringExtra("images"));
        assertEquals(1, gallery[0].getIntExtra("position", -1));
        // shared_bitmap must carry the picture as a byte array.
        assertNotNull(gallery[0].getByteArrayExtra("shared_bitmap"));

        String video = backend.baseUrl() + "/media/intro.mp4";
        // playVideo takes the video URL, a thumbnail URL, its rectangle and the width, in the same
        // manner as showGallery.
        page.exec("playVideo", video, urls[0], "{\"left\":0,\"top\":10,\"right\":160,\"bottom\":100}", width);
        Intent[] player = new Intent[1];
        Waits.untilAdvancingClock(() -> (player[0] = shadowOf(page.activity).getNextStartedActivity()) != null);
        assertEquals(VideoPlayerActivity.class.getName(), player[0].getComponent().getClassName());
        assertEquals(video, player[0].getStringExtra("url"));
        assertEquals(urls[0], player[0].getStringExtra("thumb"));
    }

    /** A camera app that answers the video-capture intent. */
    private void installCamera() {
        // Registers a resolvable activity for ACTION_VIDEO_CAPTURE, so the plugin finds a camera
        // to start.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "CameraActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), camera);
    }

    @Test
    public void uploadRecognitionFilmsAndUploadsTheVideo() throws Exception {
        login(backend, PHONE);
        installCamera();
        Page page = new Page(APP_PAGE);
        // requestUrl is the backend path the filmed video is posted to.
        String upload = page.exec("uploadRecognition", "{\"requestUrl\":\"/bus/core/tongfang/uploadOCR4App\"}");
        // the camera is asked for first: the purpose dialog, then the system's request, which the user grants
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the dialog's positive click go on to the runtime permission request.
        idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(page.activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(asked.requestedPermissions));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The grant is set on the app first, then reported to the activity, in the order the
        // system would use.
        page.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult capture = shadowOf(page.activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.intent.getAction());
        // The capture is limited to 10 seconds.
        assertEquals(10, capture.intent.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0));
        // on Android 10 and later the camera films into the MediaStore row it was given
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output is a MediaStore Uri; the test supplies its content by registering a stream
        // for it.
        assertEquals(MediaStore.AUTHORITY, output.getAuthority());
        shadowOf(app.getContentResolver()).registerInputStream(output,
                new ByteArrayInputStream("a short film".getBytes(StandardCharsets.UTF_8)));
        // RESULT_OK comes with an empty intent, so the video has to be read from the output Uri,
        // not from the result.
        shadowOf(page.activity).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        // The clock advances until the upload's callback has an answer.
        Waits.untilAdvancingClock(() -> !page.results(upload).isEmpty());
        JSONObject answer = new JSONObject(page.results(upload).get(0).substring(4));
        // httpCode sits at the top of the answer and the stored file's URL under data.wwwurl;
        // fetching that URL must return the filmed bytes.
        assertEquals(200, answer.get("httpCode"));
        String fileUrl = answer.getJSONObject("data").getString("wwwurl");
        assertEquals("a short film", read(new URL(fileUrl).openStream()));
    }

    @Test
    public void uploadRecognitionCancelledAtTheCameraAnswersTheCallback() {
        installCamera();
        // The camera is granted beforehand, so the capture starts without a purpose dialog or
        // permission request first.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Page page = new Page(APP_PAGE);
        String upload = page.exec("uploadRecognition", "{\"requestUrl\":\"/bus/core/tongfang/uploadOCR4App\"}");
        ShadowActivity.IntentForResult capture = shadowOf(page.activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.intent.getAction());
        // the user backs out of the camera: the page hears an error, not nothing
        shadowOf(page.activity).receiveResult(capture.intent, Activity.RESULT_CANCELED, new Intent());
        // Exactly one answer, an error.
        assertEquals(Arrays.asList("ERROR sError"), page.results(upload));
    }

    // ------------------------------------------------------------------ DownLoadActivity

    @Test
    public void downloadScreenEndsWithItsResultCodes() throws Exception {
        // 1: saved, with its path; a pdf hint names a file whose url has no extension
        DownLoadActivity saved = download(new Intent().putExtra("url", backend.baseUrl() + "/download/terms").putExtra("mime", "pdf"));
        // The download runs in the background, so the clock advances until the screen finishes.
        Waits.untilAdvancingClock(saved::isFinishing);
        assertEquals(1, shadowOf(saved).getResultCode());
        assertTrue(shadowOf(saved).getResultIntent().getStringExtra("downLoadPath").endsWith("tmpdir1/terms.pdf"));
        // the progress dialog's default spinner style shows a message too
        unnamed.ProgressDialog spinner = new unnamed.ProgressDialog(saved);
        spinner.setMessage("准备下载");
        spinner.show();
        // android.R.id.message is the dialog's text view.
        assertEquals("准备下载", ((TextView) spinner.findViewById(android.R.id.message)).getText().toString());
        spinner.dismiss();
        // 2: cancelled from the progress dialog, while a server keeps it waiting
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The socket is bound but never read or answered, so the download stays waiting while
            // the cancel button is tapped.
            DownLoadActivity cancelled = download(new Intent().putExtra("url", "http://127.0.0.1:" + silent.getLocalPort() + "/big.zip"));
            ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            idle();
            // The cancel ends the screen with 2 at once, without waiting for the server.
            assertEquals(2, shadowOf(cancelled).getResultCode());
        }
        // 3: no url
        assertEquals(3, shadowOf(download(new Intent())).getResultCode());
        // 4: a name that leaves the download folder, or a failed download
        assertEquals(4, shadowOf(download(new Intent().putExtra("url", backend.baseUrl() + "/download/x").putExtra("file_name", "../../x"))).getResultCode());
        // A path the backend does not serve fails the download, which ends with 4 once the clock
        // has run.
        DownLoadActivity missing = download(new Intent().putExtra("url", backend.baseUrl() + "/nothing/here.pdf"));
        Waits.untilAdvancingClock(missing::isFinishing);
        assertEquals(4, shadowOf(missing).getResultCode());
        // 5: storage permission refused
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With storage denied, a dialog comes before anything else; its negative button ends the
        // screen with 5.
        DownLoadActivity refused = download(new Intent().putExtra("url", backend.baseUrl() + "/download/x"));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(5, shadowOf(refused).getResultCode());
    }

    // ------------------------------------------------------------------ PDFViewActivity

    @Test
    public void pdfScreenDownloadsShowsPagesAndAsksForThePassword() throws Exception {
        // The PDF files are uploaded through ApiClient under this login.
        login(backend, PHONE);
        // openPdf runs the screen's own download to completion first; pages show only after that.
        PDFViewActivity pdf = openPdf(uploadToBackend("pdf/policy.pdf"));
        TextView index = pdf.findViewById(R.id.page_index);
        Waits.untilAdvancingClock(() -> index.getVisibility() == View.VISIBLE);
        // The index reads current/total, one-based: jumping to index 2 of 3 pages shows 3/3.
        assertEquals("1/3", index.getText().toString());
        ((PDFView) pdf.findViewById(R.id.pdfView)).jumpTo(2);
        assertEquals("3/3", index.getText().toString());

        PDFViewActivity locked = openPdf(uploadToBackend("pdf/locked.pdf"));
        // A locked PDF makes the screen ask for a password in an AlertDialog.
        Waits.untilAdvancingClock(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // A wrong password shows the retry toast; the next try again uses the latest alert dialog.
        enterPassword("0000");
        Waits.untilAdvancingClock(() -> "密码错误,请重新输入".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("密码错误,请重新输入", ShadowToast.getTextOfLatestToast());
        // The right password opens the document on page 1/3.
        enterPassword("1234");
        TextView lockedIndex = locked.findViewById(R.id.page_index);
        Waits.untilAdvancingClock(() -> lockedIndex.getVisibility() == View.VISIBLE);
        assertEquals("1/3", lockedIndex.getText().toString());
    }

    // ------------------------------------------------------------------ gallery, video, voice, update

    @Test
    public void galleryPagesThroughThePicturesAndReturnsThePosition() {
        JSONArray images = new JSONArray(Arrays.asList(backend.baseUrl() + "/img/a.png", backend.baseUrl() + "/img/b.png", backend.baseUrl() + "/img/c.png"));
        Intent intent = new Intent(app, ShowGalleryActivity.class).putExtra("images", images.toString()).putExtra("position", 1);
        ShowGalleryActivity gallery = Robolectric.buildActivity(ShowGalleryActivity.class, intent).setup().get();
        TextView position = gallery.findViewById(R.id.position_text);
        // The position extra is zero-based while the text is one-based: position 1 of 3 reads 2/3.
        assertEquals("2/3", position.getText().toString());
        ((ViewPager) gallery.findViewById(R.id.pager)).setCurrentItem(2);
        assertEquals("3/3", position.getText().toString());
        // 保存: storage is asked for where missing, then the page's picture goes into the device's pictures
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Saving needs the page's picture loaded, so the wait runs until that page's view holds a
        // bitmap.
        Waits.untilAdvancingClock(() -> pageImage(gallery, 2) instanceof BitmapDrawable);
        gallery.findViewById(R.id.save).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(gallery).getLastRequestedPermission();
        // The request must include WRITE_EXTERNAL_STORAGE; two granted results are passed back.
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        gallery.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Once the grant arrives the save completes at once, inserting into the external images
        // table.
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(app.getContentResolver()).getInsertStatements().get(0).getUri());
        // Back returns RESULT_OK with the page shown last, index 2.
        gallery.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        assertEquals(2, shadowOf(gallery).getResultIntent().getIntExtra("position", -1));
    }

    @Test
    public void videoScreenPlaysPausesAndGoesOn() {
        String url = backend.baseUrl() + "/media/intro.mp4";
        // Gives the URL 60 seconds of media so the shadow player can prepare it; 60000 ms shows as
        // 01:00.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60_000, 0));
        Intent intent = new Intent(app, VideoPlayerActivity.class).putExtra("url", url).putExtra("thumb", backend.baseUrl() + "/img/t.png");
        VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        VideoPlayer player = activity.findViewById(R.id.player);
        // Idling lets the player's preparation reach the screen.
        idle();
        // getPlayerStatus is compared with fixed numbers: a tap moves it from 3 to 4 and the next
        // tap back to 3.
        assertEquals(3, player.getPlayerStatus());
        assertEquals(View.GONE, player.getThumbView().getVisibility());
        assertTrue(((SeekBar) activity.findViewById(R.id.seekBar)).isEnabled());
        assertEquals("01:00", ((TextView) activity.findViewById(R.id.total)).getText().toString());

        ImageView play = activity.findViewById(R.id.play_btn);
        play.performClick();
        assertEquals(4, player.getPlayerStatus());
        // The button image is checked by the resource it was made from: pause while at 4, play
        // while at 3.
        assertEquals(R.mipmap.player_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        assertEquals(3, player.getPlayerStatus());
        assertEquals(R.mipmap.player_play, shadowOf(play.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void voicePlayerTogglesBetweenPlayingAndPaused() {
        // Every data source gets 30 seconds of media.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30_000, 0));
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ImageView button = new ImageView(activity);
        VoicePlayerView voice = new VoicePlayerView(activity, backend.baseUrl() + "/media/answer.mp3", button,
                new SeekBar(activity), new TextView(activity));
        // The view is its button's click listener, so each click toggles it.
        button.setOnClickListener(voice);
        button.performClick();
        // State is compared as a number: after the first click it reaches 2 once the clock
        // advances, showing the play image.
        Waits.untilAdvancingClock(() -> VoicePlayerView.getPlayer(voice).getState() == 2);
        assertEquals(2, VoicePlayerView.getPlayer(voice).getState());
        assertEquals(R.mipmap.player_play, shadowOf(button.getDrawable()).getCreatedFromResId());
        // The audio must have been fetched from the backend, shown by its log line.
        assertTrue(backend.log().contains("GET /media/answer.mp3 -> HTTP 200"));
        button.performClick();
        assertEquals(3, VoicePlayerView.getPlayer(voice).getState());
        assertEquals(R.mipmap.player_pause, shadowOf(button.getDrawable()).getCreatedFromResId());
        button.performClick();
        assertEquals(2, VoicePlayerView.getPlayer(voice).getState());
        button.performClick();
        // A fourth click, then release frees the player.
        voice.release();
    }

    @Test
    public void updateDownloadsTheApkAndHandsItToTheInstaller() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("system", "0");
        params.put("version", "5.2.0");
        // The version list is fetched through ApiClient with system 0 and version 5.2.0; its first
        // entry is the offered update, 5.3.4.
        WtsAppVersion version = ApiClient.getService().getAppVersion(RequestBodies.buildJsonBody(params)).blockingFirst().data.get(0);
        // Allows the app to request package installs before the update starts.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        UpdateDialog update = new UpdateDialog(activity);
        update.showUpdate(version);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog shows the version with a v prefix.
        assertEquals("v5.3.4", ((TextView) dialog.findViewById(R.id.tv_version)).getText().toString());
        dialog.findViewById(R.id.positiveButton).performClick();
        Intent[] install = new Intent[1];
        // The APK download runs in the background; the clock advances until the install intent
        // starts.
        Waits.untilAdvancingClock(() -> (install[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The APK goes out under the app's FileProvider authority; fileOf maps the Uri back to the
        // file so its content can be compared.
        assertEquals("com.briterel.wtsbxw.fileProvider", install[0].getData().getAuthority());
        assertEquals("stand-in file wtsbxw-5.3.4.apk", read(new java.io.FileInputStream(fileOf(install[0].getData()))));
        // The dialog must be closed once the installer starts.
        assertFalse(dialog.isShowing());
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void onlyTheAppsOwnPagesAreTrusted() {
        // The pattern accepts the app's site and CDN hosts and bundled asset pages, and refuses
        // other hosts, the backend's included.
        assertTrue(WebActivity.getUrlPattern().matcher("https://bx.appsite.example/h5/a.html").matches());
        assertTrue(WebActivity.getUrlPattern().matcher("https://img.appsite-cdn.example/x").matches());
        assertTrue(WebActivity.getUrlPattern().matcher("file:///android_asset/www/notfind.html").matches());
        assertFalse(WebActivity.getUrlPattern().matcher("https://webpage.qidian.qq.com/chat").matches());
        assertFalse(WebActivity.getUrlPattern().matcher(backend.baseUrl() + "/h5/a.html").matches());
    }

    @Test
    public void theGalleryReturnPositionIsHandedOutOnce() {
        // onActivityReenter stores the gallery's returned position; provideIntent hands it out
        // once and then returns null.
        WebActivity activity = new Page(APP_PAGE).activity;
        Intent data = new Intent().putExtra("position", 2);
        activity.onActivityReenter(Activity.RESULT_OK, data);
        assertEquals(2, activity.provideIntent().getIntExtra("position", -1));
        assertNull(activity.provideIntent());
    }

    // ------------------------------------------------------------------ helpers

    private WebActivity open(Intent intent) {
        // Every WebActivity is built and tracked here, so tearDown can destroy it.
        ActivityController<WebActivity> screen = Robolectric.buildActivity(WebActivity.class, intent).setup();
        webScreens.add(screen);
        return screen.get();
    }

    /** A WebActivity showing url, and the page's side of Cordova's bridge (what cordova.js does). */
    private final class Page {
        final WebActivity activity;
        final SystemWebView webView;
        /**
         * The object the web view exposes to JavaScript as _cordovaNative.
         */
        private final ExposedJsApi bridge;
        /**
         * The bridge secret from gap_init; exec and retrieveJsMessages both take it.
         */
        private final int secret;
        /**
         * Answers heard per callback id, in arrival order.
         */
        private final Map<String, List<String>> results = new HashMap<>();
        /**
         * Counts exec calls, so the first callback id of a page is GeneralPlugin1.
         */
        private int callbacks;

        Page(String url) {
            activity = open(new Intent(app, WebActivity.class).putExtra("url", url));
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // the first frame lays the page out
            webView = webViewOf(activity);
            bridge = (ExposedJsApi) shadowOf(webView).getJavascriptInterface("_cordovaNative");
            // cordova.js: prompt("", "gap_init:0") through the chrome client gives the page the bridge's secret
            String[] answer = new String[1];
            // The result's receiver copies the string the chrome client confirms, the secret as
            // decimal text.
            JsPromptResult prompt = new JsPromptResult(result -> answer[0] = ((JsPromptResult) result).getStringResult());
            webView.getWebChromeClient().onJsPrompt(webView, url, "", "gap_init:0", prompt);
            // A non-numeric answer throws here and fails the test.
            secret = Integer.parseInt(answer[0]);
        }

        HeaderLayout header() {
            return activity.findViewById(R.id.common_actionbar);
        }

        /** cordova.exec(success, error, "GeneralPlugin", action, args): returns the callback id. */
        String exec(String action, Object... args) {
            // Ids grow by one per exec within a page, so each action's answers stay apart.
            String callbackId = "GeneralPlugin" + (++callbacks);
            try {
                // The args become a JSON array, as cordova.js sends them; exec may answer at once
                // with queued messages, which are collected straight away.
                collect(bridge.exec(secret, "GeneralPlugin", action, callbackId, new JSONArray(Arrays.asList(args)).toString()));
            } catch (Exception e) {
                // Any failure of the bridge call fails the test.
                throw new AssertionError(e);
            }
            // Idling lets main-thread work the action posted run before the caller looks.
            idle();
            return callbackId;
        }

        /** What the callback has heard so far: "OK payload" or "ERROR payload" (Cordova's encoding: n number, s string, {json}). */
        List<String> results(String callbackId) {
            // Idling first lets answers posted to the main thread reach the queue before it is
            // drained.
            idle();
            try {
                collect(bridge.retrieveJsMessages(secret, false));
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
            // An id with no answers gets an empty list, which is stored too.
            return results.computeIfAbsent(callbackId, k -> new ArrayList<>());
        }

        WebResourceResponse request(String url) {
            // Calls the client's interception with a minimal GET request that is not for the main
            // frame.
            return shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, new WebResourceRequest() {
                public Uri getUrl() { return Uri.parse(url); }
                public boolean isForMainFrame() { return false; }
                public boolean isRedirect() { return false; }
                public boolean hasGesture() { return false; }
                public String getMethod() { return "GET"; }
                public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
            });
        }

        /** Unpacks "length message" pairs; a message is "S|F keep status callbackId payload". */
        private void collect(String encoded) {
            int i = 0;
            // Stops at the end of the text, on null, or at a '*', where the loop stops reading.
            while (encoded != null && i < encoded.length() && encoded.charAt(i) != '*') {
                int space = encoded.indexOf(' ', i);
                // Each entry is its length in characters, a space, then the message: in "23 S01
                // GeneralPlugin1 n100" the space is at 2, so end = 2 + 1 + 23 = 26.
                int end = space + 1 + Integer.parseInt(encoded.substring(i, space));
                String message = encoded.substring(space + 1, end);
                i = end;
                // Split into at most three parts, so a payload with spaces stays whole.
                String[] parts = message.split(" ", 3);
                // Messages without both a callback id and a payload are skipped.
                if (parts.length == 3) {
                    // The status follows the S/F flag and the keep flag: "S01" gives "1", and only
                    // status 1 counts as OK.
                    String status = parts[0].substring(2);
                    results.computeIfAbsent(parts[1], k -> new ArrayList<>()).add(("1".equals(status) ? "OK " : "ERROR ") + parts[2]);
                }
            }
        }
    }

    /** The file behind a FileProvider Uri of the app (res/xml/file_paths.xml). */
    private File fileOf(Uri uri) {
        List<String> path = uri.getPathSegments();
        Map<String, File> roots = new HashMap<>();
        roots.put("download", app.getExternalCacheDir());
        roots.put("cache", app.getCacheDir());
        roots.put("camera", app.getExternalFilesDir(null));
        roots.put("files", app.getFilesDir());
        // An unknown root gives a null parent, and File then takes the rest as a relative path.
        return new File(roots.get(path.get(0)), String.join("/", path.subList(1, path.size())));
    }

    /** What the gallery's PhotoView shows on page index. */
    private static android.graphics.drawable.Drawable pageImage(ShowGalleryActivity gallery, int index) {
        // Reads the private pageViews field by reflection; a page not created yet gives null.
        ImageView page = ReflectionHelpers.<android.util.SparseArray<ImageView>>getField(gallery, "pageViews").get(index);
        return page == null ? null : page.getDrawable();
    }

    private static SystemWebView webViewOf(WebActivity activity) {
        // The web view is the first child of web_container.
        return (SystemWebView) ((ViewGroup) activity.findViewById(R.id.web_container)).getChildAt(0);
    }

    private DownLoadActivity download(Intent extras) {
        // The extras are copied onto an explicit intent for DownLoadActivity.
        Intent intent = new Intent(app, DownLoadActivity.class).putExtras(extras);
        return Robolectric.buildActivity(DownLoadActivity.class, intent).setup().get();
    }

    /** Runs the DownLoadActivity the caller started for a result and gives the caller its result. */
    private int runDownloadFor(Activity caller) {
        // The next intent started for a result must target DownLoadActivity; it is run until it
        // finishes, its code and data go back to the caller, and idling lets the caller handle
        // them.
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(DownLoadActivity.class.getName(), started.intent.getComponent().getClassName());
        DownLoadActivity download = Robolectric.buildActivity(DownLoadActivity.class, started.intent).setup().get();
        Waits.untilAdvancingClock(download::isFinishing);
        int code = shadowOf(download).getResultCode();
        shadowOf(caller).receiveResult(started.intent, code, shadowOf(download).getResultIntent());
        idle();
        return code;
    }

    private PDFViewActivity openPdf(String url) {
        Intent intent = new Intent(app, PDFViewActivity.class).putExtra("url", url).putExtra("title", "保单");
        PDFViewActivity pdf = Robolectric.buildActivity(PDFViewActivity.class, intent).setup().get();
        // The screen's own download must end with code 1 before the PDF shows.
        assertEquals(1, runDownloadFor(pdf));
        return pdf;
    }

    private void enterPassword(String password) {
        // Uses whichever alert dialog was shown last.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Uploads a test resource to the backend and returns the URL it serves it at. */
    @SuppressWarnings("unchecked")
    private String uploadToBackend(String resource) throws Exception {
        // The resource is copied into the cache dir under its own file name.
        File file = new File(app.getCacheDir(), new File(resource).getName());
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(resource)) {
            Files.write(file.toPath(), bytes(in));
        }
        // Uploaded through ApiClient to the upload endpoint; the answer is read as a plain map.
        Map<String, Object> answer = (Map<String, Object>) ApiClient.getService()
                .uploadFile(ApiClient.BASE_URL + "/app/resmgr/upload", RequestBodies.fromFiles(Collections.singletonList(file))).blockingFirst();
        // The served URL is data[0].wwwurl of the answer.
        return (String) ((Map<String, Object>) ((List<Object>) answer.get("data")).get(0)).get("wwwurl");
    }

    /**
     * Reads the stream to its end in 8 KB chunks and closes it, even when a read throws.
     */
    private static byte[] bytes(InputStream in) throws java.io.IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /**
     * Decodes all the bytes as UTF-8.
     */
    private static String read(InputStream in) throws java.io.IOException {
        return new String(bytes(in), StandardCharsets.UTF_8);
    }

    /**
     * Runs whatever the main looper has due now.
     */
    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

}
