/*
 * Exercises the account screens against the backend: login by phone and SMS code, WeChat login
 * with phone binding, the profile, changing the phone, session expiry, settings, logout, invite
 * and share. WeChat's side is simulated. installWeChat registers a package carrying the signature
 * the SDK checks. weChatLoginAnswer builds the response WeChat would deliver to WXEntryActivity.
 * Each test begins with a reset backend, no saved user and a LoginEvents subscriber registered on
 * the default EventBus; tearDown settles pending work, unregisters it, clears the user and resets
 * RxJava hooks. The static login helper calls the API directly, so tests can start logged in
 * without going through the screens. Outcomes are read from shadows: started intents, result
 * codes, toasts and shown dialogs.
 */
package com.briterel.wtsbxw.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import com.briterel.wtsbxw.R;
import com.briterel.wtsbxw.Waits;
import com.briterel.wtsbxw.entry.User;
import com.briterel.wtsbxw.entry.event.LoginEvent;
import com.briterel.wtsbxw.entry.http.PhoneRegister;
import com.briterel.wtsbxw.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.StandInBackend;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import unnamed.ApiClient;
import unnamed.UserSession;

/** The account screens (issue 6) against the backend stand-in; WeChat's side is played here. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    /**
     * Started and reset in setUp; tests read its SMS codes and request log.
     */
    private StandInBackend backend;
    private final LoginEvents subscriber = new LoginEvents();
    /**
     * The subscriber's own list, read directly by the tests.
     */
    private final List<LoginEvent> loginEvents = subscriber.events;

    /** A subscriber of the app's one EventBus that records the login events. */
    public static class LoginEvents {
        /**
         * Filled in delivery order, so get(0) is the first login event and the last entry the
         * latest.
         */
        final List<LoginEvent> events = new ArrayList<>();

        /**
         * MAIN delivery makes events posted from background threads arrive only when the main
         * looper runs, which the tests' looper idling and waits allow.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onLogin(LoginEvent event) {
            events.add(event);
        }
    }

    @Before
    public void setUp() {
        backend = StandInBackend.start();
        backend.reset();
        // Clearing before registering means no user saved by an earlier test is seen here.
        UserSession.getInstance().clearUser();
        EventBus.getDefault().register(subscriber);
    }

    @After
    public void tearDown() {
        // Settling before unregistering lets late events still reach the subscriber instead of
        // going nowhere.
        Waits.settle();
        EventBus.getDefault().unregister(subscriber);
        UserSession.getInstance().clearUser();
        RxJavaPlugins.reset();
    }

    // ------------------------------------------------------------------ helpers

    /** Logs in through the backend (SMS code, then phone register) and saves the user. */
    static User login(StandInBackend backend, String phone) {
        // blockingFirst waits for the code request to answer, so backend.lastSmsCode already has
        // the code issued for this phone.
        ApiClient.getService().getCaptext(phone).blockingFirst();
        PhoneRegister register = new PhoneRegister();
        register.setPhone(phone);
        register.setCaptch(backend.lastSmsCode(phone));
        // The backend answers the register call with the logged-in User; saveUser must report
        // success before the user is returned.
        User user = ApiClient.getService().phoneRegister(register).blockingFirst();
        assertTrue(UserSession.getInstance().saveUser(user));
        return user;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Idling afterwards runs whatever the click posted to the main looper before the test checks
     * the result.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Lets the per-view click debounce (ClickUtils) pass again. */
    private static void later() {
        // Sleeps on the real clock and also idles the looper, so the debounce passes whichever
        // clock it reads; tests call this between two clicks on the same view.
        try {
            Thread.sleep(1100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    /** WeChat present on the device: its package with WeChat's signature and an SDK level that can log in and share. */
    static void installWeChat() throws Exception {
        // Reads the signature the SDK compares against, by reflection, so the fake package carries
        // exactly that value.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.signatures = new Signature[]{new Signature((String) signature.get(null))};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.tencent.mm";
        info.applicationInfo.metaData = new Bundle();
        // The same level weChatLoginAnswer sends as _mmessage_sdkVersion.
        info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x27000D00);
        // Once installed, the PackageManager reports the package to the SDK as present.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** WeChat's answer to a login request, as WeChat delivers it to the app's WXEntryActivity. */
    static Intent weChatLoginAnswer(int errCode, String code) {
        // errCode 0 is the success answer used by logInWithWeChat; -2 is the non-OK case tested
        // below; code is what the app forwards to the backend.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = "wechat_sdk_demo_test";
        Bundle extras = new Bundle();
        // toBundle writes the response fields into extras, which become the intent's extras.
        resp.toBundle(extras);
        String content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        int sdkVersion = 0x27000D00;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class);
        intent.putExtras(extras);
        // These extras follow the SDK's message format, so WXEntryActivity treats the intent as an
        // answer from WeChat.
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        intent.putExtra("_wxapi_command_type", 1);
        intent.putExtra("_mmessage_content", content);
        intent.putExtra("_mmessage_sdkVersion", sdkVersion);
        intent.putExtra("_mmessage_appPackage", "com.tencent.mm");
        // the SDK's own checksum of the message, as WeChat computes it
        intent.putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, "com.tencent.mm"));
        return intent;
    }

    /** Taps WeChat login on the login screen, checks the request went to WeChat and answers it. */
    private void logInWithWeChat(LoginActivity login, String code) {
        // ivCheck is the consent box; without it tv_login only shows the consent toast, as
        // phoneAndCodeAreCheckedBeforeAnyRequest shows.
        click(login, R.id.ivCheck);
        click(login, R.id.wxLogin);
        // The request must have gone to WeChat's package before an answer is faked.
        Intent toWeChat = shadowOf(login).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        // Creating WXEntryActivity is enough to deliver the answer; the idle lets its results run.
        Robolectric.buildActivity(WXEntryActivity.class, weChatLoginAnswer(0, code)).create();
        ShadowLooper.idleMainLooper();
    }

    // ------------------------------------------------------------------ login

    @Test
    public void phoneLoginWithTheSmsCode() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The phone-auth entry stays hidden when no SHOW_PHONE_AUTH extra is given.
        assertEquals(View.GONE, login.findViewById(R.id.tvPhoneAuth).getVisibility());
        type(login, R.id.et_phone, "13900000009");
        click(login, R.id.tv_code);
        // A disabled code button means the resend countdown has started.
        Waits.until(() -> backend.lastSmsCode("13900000009") != null && !login.findViewById(R.id.tv_code).isEnabled());
        type(login, R.id.et_code, backend.lastSmsCode("13900000009"));
        click(login, R.id.ivCheck);
        click(login, R.id.tv_login);

        Waits.until(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("13900000009", UserSession.getInstance().loadUser().getData().getMobile());
        // Exactly one login event, with isLogin true.
        assertEquals(1, loginEvents.size());
        assertTrue(loginEvents.get(0).isLogin);
    }

    @Test
    public void phoneAndCodeAreCheckedBeforeAnyRequest() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_code);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_phone, "1390000");
        // The second tap on tv_code would otherwise fall inside the debounce.
        later();
        click(login, R.id.tv_code);
        assertEquals("请输入正确的手机号！", ShadowToast.getTextOfLatestToast());

        click(login, R.id.tv_login);
        // An empty toast here stands for the consent toast, as the inline note says.
        assertEquals("", ShadowToast.getTextOfLatestToast()); // the consent toast
        click(login, R.id.ivCheck);
        later();
        click(login, R.id.tv_login);
        assertEquals("请输入正确的手机号!", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_phone, "13900000009");
        later();
        click(login, R.id.tv_login);
        assertEquals("", ShadowToast.getTextOfLatestToast()); // asks for the code
        // None of these rejected inputs reaches the backend: its log stays empty.
        assertTrue(backend.log().isEmpty());
    }

    @Test
    public void aWrongCodeIsRefused() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_phone, "13900000009");
        click(login, R.id.tv_code);
        Waits.until(() -> backend.lastSmsCode("13900000009") != null);
        // Any code other than the issued one: 111111 when the issued code is 000000, otherwise
        // 000000.
        String wrong = backend.lastSmsCode("13900000009").equals("000000") ? "111111" : "000000";
        type(login, R.id.et_code, wrong);
        click(login, R.id.ivCheck);
        click(login, R.id.tv_login);

        Waits.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        // A refused code saves no user.
        assertNull(UserSession.getInstance().loadUser());
    }

    @Test
    public void theResendCountdownRunsSixtySeconds() {
        TestScheduler clock = new TestScheduler();
        // The countdown runs on the computation scheduler, which this TestScheduler replaces, so
        // the test sets its pace.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView code = login.findViewById(R.id.tv_code);
        type(login, R.id.et_phone, "13900000009");
        click(login, R.id.tv_code);
        Waits.until(() -> backend.lastSmsCode("13900000009") != null && !code.isEnabled());

        // triggerActions runs the first, immediate tick: the label shows 60.
        clock.triggerActions();
        ShadowLooper.idleMainLooper();
        assertEquals("60", code.getText().toString());
        // After 59 more seconds the label reads 60 - 59 = 1 and the button is still disabled.
        clock.advanceTimeBy(59, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
        assertEquals("1", code.getText().toString());
        assertFalse(code.isEnabled());
        // The 60th second ends the countdown: the button is enabled again and its label is empty.
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
        assertTrue(code.isEnabled());
        assertEquals("", code.getText().toString());
    }

    @Test
    public void customerServiceIsDialled() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tvKeFu);
        Intent dial = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The number dialled is the kefu string resource.
        assertEquals("tel:" + login.getString(R.string.kefu), dial.getDataString());
    }

    @Test
    public void theLoginProxyOpensTheLoginScreenAndHandsBackItsResult() {
        LoginProxyActivity proxy = Robolectric.buildActivity(LoginProxyActivity.class).setup().get();
        Intent toLogin = shadowOf(proxy).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        // The proxy opens login without SHOW_PHONE_AUTH set to true.
        assertFalse(toLogin.getBooleanExtra("SHOW_PHONE_AUTH", false));
        // Handing RESULT_OK back makes the proxy finish and pass RESULT_OK on to its own caller.
        shadowOf(proxy).receiveResult(toLogin, Activity.RESULT_OK, null);
        assertTrue(proxy.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(proxy).getResultCode());
    }

    @Test
    public void weChatLoginEndToEnd() throws Exception {
        installWeChat();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The backend maps this code to an account that already has a phone, user U10002.
        logInWithWeChat(login, "wx-code-zhou");

        Waits.until(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        User user = UserSession.getInstance().loadUser();
        assertEquals("U10002", user.getData().getId());
        // An account with a phone opens no bind screen.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(loginEvents.get(0).isLogin);
        // The backend log must show the app's WeChat authorization request answered with 200.
        assertTrue(backend.log().contains("POST /uc/login/wxauthorizeappuser -> 200"));
    }

    @Test
    public void aWeChatAnswerOtherThanOkIsShown() throws Exception {
        installWeChat();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A non-OK answer, errCode -2, arrives with no code.
        Robolectric.buildActivity(WXEntryActivity.class, weChatLoginAnswer(-2, null)).create();
        ShadowLooper.idleMainLooper();
        // A toast is shown and the login screen stays open.
        assertEquals("用户取消", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }

    @Test
    public void aWeChatAccountWithoutPhoneBindsOneFirst() throws Exception {
        installWeChat();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The backend maps this code to a WeChat-only account with no phone.
        logInWithWeChat(login, "wx-code-new");

        Waits.until(login::isFinishing);
        // Login still finishes, but first starts BindPhoneActivity.
        Intent toBind = shadowOf(login).getNextStartedActivity();
        assertEquals(BindPhoneActivity.class.getName(), toBind.getComponent().getClassName());
        User weChatOnly = UserSession.getInstance().loadUser();
        // The saved user has an empty id but a unionid.
        assertEquals("", weChatOnly.getData().getId());
        assertFalse(weChatOnly.getData().getUnionid().isEmpty());

        // Built from the started intent, so the extras login put on it reach the bind screen.
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, toBind).setup().get();
        type(bind, R.id.et_phone, "13900000021");
        click(bind, R.id.tv_code);
        Waits.until(() -> backend.lastSmsCode("13900000021") != null);
        type(bind, R.id.et_code, backend.lastSmsCode("13900000021"));
        click(bind, R.id.tv_login);

        Waits.until(bind::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        User bound = UserSession.getInstance().loadUser();
        assertEquals("13900000021", bound.getData().getMobile());
        // Binding keeps the same unionid and adds the phone.
        assertEquals(weChatOnly.getData().getUnionid(), bound.getData().getUnionid());
        assertTrue(backend.log().contains("bound phone 13900000021 to WeChat " + bound.getData().getUnionid()));
    }

    // ------------------------------------------------------------------ profile and phone

    @Test
    public void theProfileShowsTheUserAndOpensChangePhone() {
        login(backend, "13000000001");
        // PolicyCount is passed as an extra, as the screen is opened from elsewhere.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserInfoDetailActivity.class).putExtra("PolicyCount", 2);
        UserInfoDetailActivity profile = Robolectric.buildActivity(UserInfoDetailActivity.class, intent).setup().get();
        // The name, phone and membership label come from the logged-in user saved by login.
        assertEquals("林小满", text(profile, R.id.name));
        assertEquals("13000000001", text(profile, R.id.phone));
        assertEquals("VIP会员", text(profile, R.id.tvMember));
        click(profile, R.id.ll_change_phone);
        assertEquals(ChangePhoneActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void thePhoneNumberIsChanged() {
        login(backend, "13000000003");
        ChangePhoneActivity change = Robolectric.buildActivity(ChangePhoneActivity.class).setup().get();
        // The current number is shown at the end of the tvPhone label.
        assertTrue(text(change, R.id.tvPhone).endsWith("13000000003"));
        type(change, R.id.et_phone, "13900000031");
        click(change, R.id.tv_code);
        Waits.until(() -> backend.lastSmsCode("13900000031") != null);
        type(change, R.id.et_code, backend.lastSmsCode("13900000031"));
        click(change, R.id.tv_login);

        Waits.until(change::isFinishing);
        // The saved user's mobile is updated to the new number.
        assertEquals("13900000031", UserSession.getInstance().loadUser().getData().getMobile());
    }

    @Test
    public void aSessionRefusedWith403GoesBackToLogin() {
        login(backend, "13000000003");
        // After reset, the token saved by login is refused with 403.
        backend.reset(); // the server forgets the session: the saved token is refused with 403
        ChangePhoneActivity change = Robolectric.buildActivity(ChangePhoneActivity.class).setup().get();
        type(change, R.id.et_phone, "13900000031");
        // The SMS request is the call that meets the 403.
        click(change, R.id.tv_code);

        Waits.until(change::isFinishing);
        assertEquals(LoginProxyActivity.class.getName(), shadowOf(change).getNextStartedActivity().getComponent().getClassName());
        // Leaving for login also clears the saved user.
        assertNull(UserSession.getInstance().loadUser());

        // the same through BaseObserver, on a screen that asks the server with the saved user
        login(backend, "13000000001");
        backend.reset();
        AppInviteActivity invite = Robolectric.buildActivity(AppInviteActivity.class).setup().get();
        // Here the 403 comes from the request the screen sends on its own as it opens, so the test
        // waits for the user to be cleared.
        Waits.until(() -> UserSession.getInstance().loadUser() == null);
        assertEquals("您的账号信息已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginProxyActivity.class.getName(), shadowOf(invite).getNextStartedActivity().getComponent().getClassName());
    }

    // ------------------------------------------------------------------ settings and logout

    @Test
    public void settingsShowTheVersionAndCheckForAnUpdate() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The version label and, with no user logged in, a hidden logout button.
        assertEquals("当前版本 5.3.4", text(setting, R.id.tv_version));
        assertEquals(View.GONE, setting.findViewById(R.id.tv_logout).getVisibility());

        // the seed's newest Android release is the app's own 5.3.4
        click(setting, R.id.rl_check_update);
        // The update result is a dialog holding a rocket view; the wait scans every shown dialog,
        // not only the latest.
        Waits.until(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.findViewById(R.id.rocket) != null));
        assertTrue(backend.log().contains("POST /app/appVersion/api/getAppVersion -> 200"));
    }

    @Test
    public void settingsOpenThePagesAndClearTheCache() throws Exception {
        // 300 * 1024 = 307200 bytes, and 307200 / 1048576 = 0.293, so the label reads 0.29M.
        try (FileOutputStream out = new FileOutputStream(new File(RuntimeEnvironment.getApplication().getCacheDir(), "img.cache"))) {
            out.write(new byte[300 * 1024]);
        }
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("0.29M", text(setting, R.id.tv_cache));

        // Each row opens WebActivity with its page url in the url extra.
        click(setting, R.id.rl_service_agreement);
        Intent web = shadowOf(setting).getNextStartedActivity();
        assertEquals("com.briterel.wtsbxw.ui.activities.WebActivity", web.getComponent().getClassName());
        assertEquals("https://app.example/m/exercise/protocol.html", web.getStringExtra("url"));
        click(setting, R.id.rl_about_us);
        assertEquals("https://www.example/gywm/?comeFrom=app", shadowOf(setting).getNextStartedActivity().getStringExtra("url"));
        click(setting, R.id.rl_contact_us);
        assertEquals("https://app.example/exercise/kefu.html", shadowOf(setting).getNextStartedActivity().getStringExtra("url"));

        click(setting, R.id.rl_clear_cache);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Confirming the clear empties the cache dir and sets the label to 0.00M.
        confirm.findViewById(R.id.yes).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("0.00M", text(setting, R.id.tv_cache));
        assertEquals(0, RuntimeEnvironment.getApplication().getCacheDir().list().length);
    }

    @Test
    public void settingsLogOutThroughTheLogoutScreen() {
        login(backend, "13000000001");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Logout goes through LogoutActivity, started for a result.
        click(setting, R.id.tv_logout);
        Intent toLogout = shadowOf(setting).getNextStartedActivity();
        assertEquals(LogoutActivity.class.getName(), toLogout.getComponent().getClassName());

        LogoutActivity logout = Robolectric.buildActivity(LogoutActivity.class, toLogout).setup().get();
        // confirmDialog, not getLatestDialog, since another screen may have shown a dialog after
        // the question.
        confirmDialog().findViewById(R.id.yes).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(logout.isFinishing());
        // Confirming finishes with RESULT_OK and clears the saved user.
        assertEquals(Activity.RESULT_OK, shadowOf(logout).getResultCode());
        assertNull(UserSession.getInstance().loadUser());

        // Passing that result back makes settings close as well.
        shadowOf(setting).receiveResult(toLogout, Activity.RESULT_OK, shadowOf(logout).getResultIntent());
        assertTrue(setting.isFinishing());
    }

    /** The logout screen's question; a dialog another screen posted late may have shown after it. */
    private static Dialog confirmDialog() {
        Dialog confirm = null;
        // Keeps the last match in show order that is still showing and has a yes button.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown.isShowing() && shown.findViewById(R.id.yes) != null) {
                confirm = shown;
            }
        }
        assertNotNull(confirm);
        return confirm;
    }

    @Test
    public void logoutClearsTheSessionAndAnswersTheCallback() {
        login(backend, "13000000001");
        Application app = RuntimeEnvironment.getApplication();

        // callbackId is echoed back in the result intent whichever way the question is answered.
        Intent refuse = new Intent(app, LogoutActivity.class).putExtra("callbackId", "cb-1");
        LogoutActivity kept = Robolectric.buildActivity(LogoutActivity.class, refuse).setup().get();
        // Refusing gives RESULT_CANCELED and keeps the user.
        confirmDialog().findViewById(R.id.no).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(kept).getResultCode());
        assertEquals("cb-1", shadowOf(kept).getResultIntent().getStringExtra("callbackId"));
        assertNotNull(UserSession.getInstance().loadUser());

        // With has_tips false no question is asked: the screen logs out as soon as it is set up.
        Intent noTips = new Intent(app, LogoutActivity.class).putExtra("has_tips", false).putExtra("callbackId", "cb-2");
        LogoutActivity logout = Robolectric.buildActivity(LogoutActivity.class, noTips).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(logout.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(logout).getResultCode());
        assertEquals("cb-2", shadowOf(logout).getResultIntent().getStringExtra("callbackId"));
        assertNull(UserSession.getInstance().loadUser());
        // Logout also empties the CookiePersistence preferences.
        assertTrue(app.getSharedPreferences("CookiePersistence", 0).getAll().isEmpty());
        // The latest login event carries isLogin false.
        assertFalse(loginEvents.get(loginEvents.size() - 1).isLogin);
    }

    // ------------------------------------------------------------------ invite and share

    @Test
    public void theInviteGateWaitsForTheLogin() {
        AppInviteProxyActivity gate = Robolectric.buildActivity(AppInviteProxyActivity.class).setup().get();
        // Without a user, the gate first sends the user to login.
        assertEquals(LoginProxyActivity.class.getName(), shadowOf(gate).getNextStartedActivity().getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_phone, "13000000001");
        click(login, R.id.tv_code);
        Waits.until(() -> backend.lastSmsCode("13000000001") != null);
        type(login, R.id.et_code, backend.lastSmsCode("13000000001"));
        click(login, R.id.ivCheck);
        click(login, R.id.tv_login);

        // After logging in on a separate login screen, the gate finishes and opens the invite
        // screen.
        Waits.until(gate::isFinishing);
        assertEquals(AppInviteActivity.class.getName(), shadowOf(gate).getNextStartedActivity().getComponent().getClassName());

        AppInviteProxyActivity loggedIn = Robolectric.buildActivity(AppInviteProxyActivity.class).setup().get();
        // With a user already saved, the gate forwards at setup and finishes at once.
        assertTrue(loggedIn.isFinishing());
        assertEquals(AppInviteActivity.class.getName(), shadowOf(loggedIn).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theInviteScreenShowsCountsProductsAndRulesAndShares() {
        login(backend, "13000000001");
        AppInviteActivity invite = Robolectric.buildActivity(AppInviteActivity.class).setup().get();
        // Invite counts and product names arrive from the backend, so the test waits for both.
        Waits.until(() -> "2".equals(text(invite, R.id.tv_allNum)) && "体检套餐兑换券".equals(text(invite, R.id.productName1)));
        assertEquals("2", text(invite, R.id.tv_inviteNum));
        assertEquals("100", text(invite, R.id.tv_inviteCount));
        assertEquals("定制保温杯", text(invite, R.id.productName3));
        assertEquals("500", text(invite, R.id.productJiFen3));
        assertEquals(View.VISIBLE, invite.findViewById(R.id.cl3).getVisibility());

        click(invite, R.id.llRule);
        // The rule dialog is recognised by its close button.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.ivClose));

        click(invite, R.id.iv_share);
        // Sharing opens SharePopupWindow as an activity, passing title, type and link as extras.
        Intent share = shadowOf(invite).getNextStartedActivity();
        assertEquals(SharePopupWindow.class.getName(), share.getComponent().getClassName());
        assertEquals("林小满向你推荐了示例平台", share.getStringExtra("title"));
        assertEquals("1", share.getStringExtra("type"));
        // The link carries the logged-in user's id as inviteId.
        assertTrue(share.getStringExtra("link").endsWith("inviteId=U10001"));

        click(invite, R.id.llShowMore);
        Intent more = shadowOf(invite).getNextStartedActivity();
        assertEquals("https://www.insurance.example/points", more.getStringExtra("url"));
    }

    @Test
    public void theSharePanelSendsToWeChat() throws Exception {
        // The share panel needs WeChat installed.
        installWeChat();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SharePopupWindow.class)
                .putExtra("type", "1").putExtra("title", "标题").putExtra("content", "内容")
                .putExtra("link", "https://portal.example/m/exercise/downloadApp.html?inviteId=U10001").putExtra("logo", "null");
        SharePopupWindow panel = Robolectric.buildActivity(SharePopupWindow.class, intent).setup().get();
        assertEquals(View.VISIBLE, panel.findViewById(R.id.panel_layout).getVisibility());
        // Tapping wx_circle closes the panel and starts the share.
        click(panel, R.id.wx_circle);
        assertTrue(panel.isFinishing());

        // The share reaches WeChat after a broadcast; weChatShare keeps the intent once it shows
        // up.
        Waits.until(() -> !shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty() && weChatShare(panel) != null);
        Intent toWeChat = weChatShare(panel);
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        // The wx_circle button sends scene 1.
        assertEquals(1, toWeChat.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        assertEquals("标题", toWeChat.getStringExtra("_wxobject_title"));

        // type 2 shares a link as a web page
        shareIntent = null;
        // No button is tapped for this panel: with target set it shares by itself, as the wait
        // below shows.
        intent.putExtra("type", "2").putExtra("target", "wx");
        SharePopupWindow link = Robolectric.buildActivity(SharePopupWindow.class, intent).setup().get();
        Waits.until(() -> weChatShare(link) != null);
        // The shared web page url is the link extra.
        assertEquals(intent.getStringExtra("link"), weChatShare(link).getStringExtra("_wxwebpageobject_webpageUrl"));
    }

    /**
     * The first share intent read by weChatShare, kept between calls.
     */
    private Intent shareIntent;

    private Intent weChatShare(Activity activity) {
        if (shareIntent == null) {
            // getNextStartedActivity hands each intent out once, so the first non-null one is kept
            // for the wait and the checks that follow.
            shareIntent = shadowOf(activity).getNextStartedActivity();
        }
        return shareIntent;
    }

    // ------------------------------------------------------------------ small screens

    @Test
    public void theSmallScreensOpen() {
        CheckUpgradeActivity upgrade = Robolectric.buildActivity(CheckUpgradeActivity.class).setup().get();
        // The upgrade screen finishes as soon as it is set up.
        assertTrue(upgrade.isFinishing());
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // The guide stays open.
        assertFalse(guide.isFinishing());
        DemoActivity demo = Robolectric.buildActivity(DemoActivity.class).setup().get();
        VideoView video = demo.findViewById(R.id.videoView);
        // The demo screen plays its fixed video path at once.
        assertEquals("https://files.example//FILE/20180918/20180918110608346.mp4", shadowOf(video).getVideoPath());
        assertTrue(video.isPlaying());
    }
}
