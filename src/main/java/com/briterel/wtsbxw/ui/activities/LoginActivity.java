/*
 * Runs the login screen, which offers login by phone number and SMS verification code, WeChat
 * login, and links to two agreement pages. onCreate finishes at once with RESULT_OK when
 * UserSession already holds a saved user. Otherwise it wires the views bound by ButterKnife and
 * builds the agreement text. Both login paths are blocked until the agreement checkbox sets
 * agreed. The code request and the login request share requestDisposable and loadingDialog, a
 * successful code request starts the countdown held in countdownDisposable, and onDestroy disposes
 * both subscriptions.
 */
package com.briterel.wtsbxw.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.briterel.wtsbxw.R;
import com.briterel.wtsbxw.entry.User;
import com.briterel.wtsbxw.entry.event.LoginEvent;
import com.briterel.wtsbxw.entry.http.PhoneRegister;
import com.briterel.wtsbxw.ui.BaseActivity;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

import unnamed.Analytics;
import unnamed.ApiCodes;
import unnamed.ApiTransformer;
import unnamed.BaseObserver;
import unnamed.ClickUtils;
import unnamed.DensityUtils;
import unnamed.ErrorMapper;
import org.greenrobot.eventbus.EventBus;
import unnamed.LoadingView;
import unnamed.ModuleInitializer;
import unnamed.Navigator;
import unnamed.StringUtils;
import unnamed.UserSession;
import unnamed.DeviceInfo;
import unnamed.WeChatSdkHelper;

/**
 * Serves as the click listener for most views and as the WeChatSdkHelper.ResultCallback that
 * receives the outcome of loginWeChat.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, WeChatSdkHelper.ResultCallback {
    /**
     * Progress dialog for the code and login requests; each request creates a new one here and
     * dismissLoadingDialog closes and clears it, so only the newest dialog is tracked.
     */
    private LoadingView loadingDialog;
    /**
     * Holds whichever network request ran last, code or login; requestVerifyCode disposes the
     * previous one before starting, and onDestroy disposes it.
     */
    private Disposable requestDisposable;
    /**
     * Assigned in the countdown observer's onSubscribe so onDestroy can stop the timer.
     */
    Disposable countdownDisposable;
    /**
     * Shown while WeChat login runs; closed by dismissWxDialog from onPause and from onFailure.
     */
    private LoadingView wxLoadingDialog;
    @BindView(R.id.wxLogin)
    View mWxLogin;
    @BindView(R.id.et_phone)
    EditText mEtPhone;
    @BindView(R.id.ivClear)
    ImageView mIvClear;
    @BindView(R.id.et_code)
    EditText mEtCode;
    @BindView(R.id.tv_code)
    TextView mTvCode;
    @BindView(R.id.tvKeFu)
    TextView mTvKeFu;
    @BindView(R.id.tv_login)
    TextView mTvLogin;
    @BindView(R.id.ivCheck)
    ImageView mIvCheck;
    @BindView(R.id.tvPhoneAuth)
    TextView tvPhoneAuth;
    @BindView(R.id.tvXieYi)
    TextView tvXieYi;
    //登录按钮是否可点
    private boolean agreed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        // A user already saved in UserSession skips the screen: the caller gets RESULT_OK and no
        // listeners are set up.
        if (UserSession.getInstance().hasSavedUser(this)) {
            setResult(Activity.RESULT_OK);
            finish();
            return;
        }
        initHeader("");
        mTvKeFu.setOnClickListener(this);
        mWxLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The WeChat view has its own listener with its own ClickUtils argument, 1300L
                // instead of the 1000L in onClick, and like tv_login it requires agreed first.
                if (!ClickUtils.isClickAllowed(v, 1300L)) return;
                if (!agreed) {
                    showToast("");
                    return;
                }
                startWxLogin();
            }
        });
        mTvCode.setOnClickListener(this);
        mIvClear.setOnClickListener(this);
        mIvCheck.setOnClickListener(this);
        mTvLogin.setOnClickListener(this);
        tvPhoneAuth.setOnClickListener(this);
        // The first background follows agreed, which is still false here, so the button starts
        // with the unagreed color.
        mTvLogin.setBackground(createButtonBackground());
        mEtPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon shows only while the phone field has text; INVISIBLE keeps its
                // layout space when hidden.
                if (!TextUtils.isEmpty(s)) {
                    mIvClear.setVisibility(View.VISIBLE);
                } else {
                    mIvClear.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //是否为一键获取手机号页面跳转到验证码登录页面
        Intent intent = getIntent();
        // The phone-auth link appears only when the caller passes SHOW_PHONE_AUTH as true; tapping
        // it opens LoginProxyActivity and finishes this screen.
        boolean isPhoneAuth = intent.getBooleanExtra("SHOW_PHONE_AUTH", false);
        tvPhoneAuth.setVisibility(isPhoneAuth ? View.VISIBLE : View.GONE);
        // The span offsets below are char positions in this string: the leading phrase is 7 chars,
        // so the first bracketed title (9 chars with brackets) covers 7 to 16, the joining char
        // sits at 16, and the second title covers 17 to 26, the end; changing the text means
        // recounting them.
        String xieyi = "我已阅读并同意" + "《用户服务协议书》" + "和" + "《隐私权保护政策》";
        SpannableString stringBuilder = new SpannableString(xieyi);
        // fixed offsets of the two linked titles after the leading text
        int firstStart = 7;
        int firstEnd = 16;
        // Each title gets a color span and a LinkSpan over the same range.
        stringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.commonColor)), firstStart, firstEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        stringBuilder.setSpan(new LinkSpan("https://www.app.example/m/exercise/protocol.html"), firstStart, firstEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        int secondStart = 17;
        int secondEnd = 26;
        stringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.commonColor)), secondStart, secondEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        stringBuilder.setSpan(new LinkSpan("https://www.app.example/m/exercise/privacyPolicy.html"), secondStart, secondEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod lets the ClickableSpans receive taps, and the transparent highlight
        // color hides the pressed highlight.
        tvXieYi.setMovementMethod(LinkMovementMethod.getInstance());
        tvXieYi.setHighlightColor(getResources().getColor(android.R.color.transparent));
        tvXieYi.setText(stringBuilder);
    }

    @Override
    public void onClick(View v) {
        // Every click routed here passes through ClickUtils.isClickAllowed with 1000L first.
        if (!ClickUtils.isClickAllowed(v, 1000L)) return;
        switch (v.getId()) {
            case R.id.tvKeFu:
                try {
                    // A failure to start the dialer, for example when no app handles the DIAL
                    // intent, is caught and only printed.
                    Intent intent2 = new Intent("android.intent.action.DIAL");
                    intent2.setData(Uri.parse("tel:" + getResources().getString(R.string.kefu)));
                    startActivity(intent2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tv_code:
                // A code is requested only for a non-empty phone that passes
                // StringUtils.isPhoneNumber.
                if (!validatePhone()) return;
                requestVerifyCode();
                break;
            case R.id.ivClear:
                mEtPhone.setText("");
                break;
            case R.id.ivCheck:
                // Toggling agreed also swaps the checkbox image and rebuilds the login button
                // background so its color follows the state.
                agreed = !agreed;
                mIvCheck.setImageResource(agreed ? R.mipmap.login_check : R.mipmap.login_uncheck);
                mTvLogin.setBackground(createButtonBackground());
                break;
            case R.id.tv_login:
                if (!agreed) {
                    showToast("");
                    return;
                }
                // Agreement is checked before the input; validateLoginInput then checks the phone
                // and code fields.
                if (!validateLoginInput()) return;
                submitLogin();
                break;
            case R.id.tvPhoneAuth:
                // Opens LoginProxyActivity and closes this screen rather than keeping it
                // underneath.
                LoginProxyActivity.start(this);
                finish();
                break;
        }
    }

    /**
     * Builds a new rounded background on each call: #1E6FFF when agreed, #99BFFF otherwise, with a
     * 25dp corner radius converted to pixels.
     */
    private GradientDrawable createButtonBackground() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.parseColor(agreed ? "#1E6FFF" : "#99BFFF"));
        gradientDrawable.setCornerRadius(DensityUtils.dpToPx(this, 25f));
        return gradientDrawable;
    }

    private void submitLogin() {
        loadingDialog = new LoadingView(this, null, null, LoadingView.DialogType.POP_DIALOG);
        loadingDialog.show("");
        PhoneRegister register = new PhoneRegister();
        // Captcha and phone are trimmed copies of the fields, and the same device id is sent both
        // as imei and as deviceId.
        register.setCaptch(mEtCode.getText().toString().trim());
        register.setPhone(mEtPhone.getText().toString().trim());
        register.setAppVersion(StringUtils.getAppVersion(this));
        register.setDeviceBrand(DeviceInfo.getBrand());
        register.setModel(DeviceInfo.getModel());
        register.setImei(DeviceInfo.getDeviceId(this));
        register.setDeviceId(DeviceInfo.getDeviceId(this));
        // Kept in requestDisposable so onDestroy, or a later code request, can dispose it.
        requestDisposable = getComponent().phoneRegister(register)
                .compose(ApiTransformer.applySchedulers()).subscribe(new Consumer<User>() {
                    @Override
                    public void accept(User user) throws Exception {
                        dismissLoadingDialog();
                        int resultCode = user.getHttpCode();
                        // Either ApiCodes.SUCCESS or ApiCodes.FLAG_ENABLED counts as success; any
                        // other code shows the errorMsg from the response data.
                        if (resultCode == ApiCodes.SUCCESS || resultCode == ApiCodes.FLAG_ENABLED) {
                            //保存用户信息
                            if (UserSession.getInstance().saveUser(user)) {
                                showToast("");
                                // ifRegister is compared as the string "true": a new account is
                                // tracked with Analytics.track(1, ...) and onUserRegistered, an
                                // existing one with Analytics.track(2, ...) and onUserLoggedIn.
                                if (TextUtils.equals(user.getData().getIfRegister(), "true")) {
                                    Analytics.track(1, "", "");
                                    ModuleInitializer.onUserRegistered(LoginActivity.this);
                                } else {
                                    Analytics.track(2, "", "");
                                    ModuleInitializer.onUserLoggedIn(LoginActivity.this);
                                }
                                // The LoginEvent goes to EventBus subscribers, and RESULT_OK goes
                                // to the caller, before the screen closes.
                                EventBus.getDefault().post(new LoginEvent(true));
                                setResult(Activity.RESULT_OK);
                                finish();
                            } else {
                                showToast("用户数据校验不通过");
                            }
                        } else {
                            User.DataBean dataBean = user.getData();
                            showToast(dataBean.getErrorMsg());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Network or stream errors close the dialog and show the message
                        // ErrorMapper derives from the throwable.
                        dismissLoadingDialog();
                        showToast(ErrorMapper.getMessage(throwable));
                    }
                });
    }

    private void requestVerifyCode() {
        loadingDialog = new LoadingView(this, null, null, LoadingView.DialogType.POP_DIALOG);
        loadingDialog.show("");
        // Cancels whatever request is still in requestDisposable, a login in flight included,
        // before replacing it.
        if (requestDisposable != null) {
            requestDisposable.dispose();
        }
        String phone = mEtPhone.getText().toString().trim();
        requestDisposable = getComponent().getCaptext(phone)
                .compose(ApiTransformer.applySchedulers())
                .subscribeWith(new BaseObserver<Object>() {
                    @Override
                    public void onSuccess(Object object) {
                        super.onSuccess(object);
                        dismissLoadingDialog();
                        // The countdown starts only after the server accepts the code request.
                        startCountdown();
                    }

                    @Override
                    public void onFailure(String msg) {
                        super.onFailure(msg);
                        showToast(msg);
                        dismissLoadingDialog();
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request code 10000 that returns RESULT_OK is passed on to this screen's
        // caller and closes the screen.
        if (requestCode == 10000 && resultCode == RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * 微信登录
     */
    private void startWxLogin() {
        // Closes any earlier WeChat dialog before showing a new one so only one is tracked; the
        // outcome arrives in this class's onSuccess or onFailure.
        dismissWxDialog();
        wxLoadingDialog = new LoadingView(this);
        wxLoadingDialog.show("");
        WeChatSdkHelper.loginWeChat(this, this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the foreground closes the WeChat dialog.
        dismissWxDialog();
    }

    private void dismissWxDialog() {
        // The field is nulled only when the dialog was showing; a dialog that is not showing stays
        // referenced.
        if (wxLoadingDialog != null && wxLoadingDialog.isShowing()) {
            wxLoadingDialog.dismiss();
            wxLoadingDialog = null;
        }
    }

    /**
     * Checks in order: non-empty phone, valid phone format, non-empty code. The first failure
     * shows a toast and returns false.
     */
    private boolean validateLoginInput() {
        String phone = mEtPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入手机号!");
            return false;
        }
        if (!StringUtils.isPhoneNumber(phone)) {
            showToast("请输入正确的手机号!");
            return false;
        }
        if (TextUtils.isEmpty(mEtCode.getText().toString().trim())) {
            showToast("");
            return false;
        }

        return true;
    }

    /**
     * Same phone checks as validateLoginInput without the code check; used before requesting a
     * code.
     */
    private boolean validatePhone() {
        String phone = mEtPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入手机号");
            return false;
        }
        if (!StringUtils.isPhoneNumber(phone)) {
            showToast("请输入正确的手机号！");
            return false;
        }
        return true;
    }

    public void startCountdown() {
        // interval(0, 1s) emits 0 at once and then once per second, take(61) stops after 0..60,
        // and map turns these into 60 down to 0, so the button counts from 60 to 1 over about a
        // minute before onComplete restores it.
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(61)
                .map(new Function<Long, Long>() {
                    @Override
                    public Long apply(Long aLong) throws Exception {
                        return 60 - aLong;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        mTvCode.setEnabled(false);
                        mEtCode.setFocusable(true);
                        mEtCode.requestFocus();
                        mEtCode.setFocusableInTouchMode(true);
                        int corner = DensityUtils.dpToPx(LoginActivity.this, 4f);
                        int horizontal = DensityUtils.dpToPx(LoginActivity.this, 12f);
                        int vertical = corner;
                        mTvCode.setTextColor(Color.parseColor("#999999"));
                        GradientDrawable gradientDrawable = new GradientDrawable();
                        gradientDrawable.setCornerRadius(corner);
                        gradientDrawable.setColor(Color.parseColor("#F2F2F2"));
                        mTvCode.setBackground(gradientDrawable);
                        mTvCode.setPadding(horizontal, vertical, horizontal, vertical);
                    }
                })
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        countdownDisposable = d;
                    }

                    @Override
                    public void onNext(Long integer) {
                        updateCountdown(integer);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The error is only printed; onComplete does not run after an error, so
                        // the button is not restored on this path.
                        System.out.println(e.toString());
                    }

                    @Override
                    public void onComplete() {
                        // Returns the code button to its enabled state with blue text, no padding
                        // and no background.
                        mTvCode.setEnabled(true);
                        mTvCode.setText("");
                        mTvCode.setTextColor(getResources().getColor(R.color.blue));
                        mTvCode.setPadding(0, 0, 0, 0);
                        mTvCode.setBackground(null);
                    }

                    private void updateCountdown(Long value) {
                        // The final value 0 is skipped, so the last number shown is 1 until
                        // onComplete resets the text.
                        if (value == 0) return;
                        String text = String.format("%d", value);
                        mTvCode.setText(text);
                    }
                });

    }

    /**
     * Nulls the field after dismissing, so a second call does nothing.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissLoadingDialog();
        // Disposing both subscriptions stops callbacks that would otherwise touch views after
        // destroy.
        if (requestDisposable != null) {
            requestDisposable.dispose();
            requestDisposable = null;
        }
        if (countdownDisposable != null) {
            countdownDisposable.dispose();
            countdownDisposable = null;
        }
    }

    @Override
    public void finish() {
        // The keyboard is hidden before super.finish, while the focused view still has a window
        // token; overridePendingTransition(0, 0) afterwards turns off the exit animation.
        hideKeyboard();
        super.finish();
        overridePendingTransition(0, 0);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Hiding needs the window token of the focused view, so both the focus and its token are
        // checked first.
        if (imm.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    public void onSuccess(Object obj) {

    }

    @Override
    public void onFailure(String msg) {
        // Ignored once the activity is finishing, so no toast or dialog work happens on a closing
        // screen.
        if (isFinishing()) return;
        showToast(msg);
        dismissWxDialog();
    }

    /**
     * Clickable span for the agreement titles: it draws without underline, and a tap opens its url
     * through Navigator.openLink.
     */
    class LinkSpan extends ClickableSpan {
        private String url;

        private LinkSpan(String url) {
            this.url = url;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Skipping super leaves out ClickableSpan's default link color and underline; the
            // color comes from the separate ForegroundColorSpan.
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            Navigator.openLink(LoginActivity.this, this.url);
        }
    }
}
