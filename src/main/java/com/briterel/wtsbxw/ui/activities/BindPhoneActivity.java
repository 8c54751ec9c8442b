/*
 * Screen that takes a phone number and an SMS code and submits them, with device details, to the
 * server through the component from getComponent(). Clicks are routed by onClick. The code button
 * validates the number and calls requestSmsCode, whose success starts a countdown that locks the
 * button. The submit button validates number and code and calls bindPhone. Both requests put a
 * LoadingView in loadingDialog, which dismissLoading closes, and hand their Disposable to
 * addDisposable. An accepted bind saves the user, records one of two analytics events, posts a
 * LoginEvent and finishes with RESULT_OK.
 */
package com.briterel.wtsbxw.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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

import unnamed.ApiCodes;
import unnamed.ApiTransformer;
import unnamed.BaseObserver;
import unnamed.DensityUtils;
import unnamed.DeviceInfo;
import unnamed.ErrorMapper;
import org.greenrobot.eventbus.EventBus;
import unnamed.Analytics;
import unnamed.LoadingView;
import unnamed.ModuleInitializer;
import unnamed.StringUtils;
import unnamed.UserSession;

/**
 * Listens for clicks on its own bound views; the six view fields are filled by ButterKnife from
 * activity_bind_phone.
 */
public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {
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

    /**
     * Holds one slot only: each request overwrites it with a new LoadingView, and dismissLoading
     * nulls it so later calls do nothing.
     */
    private LoadingView loadingDialog;
    /**
     * Set in the countdown observer's onSubscribe and disposed in onDestroy, so the one-second
     * ticks stop touching views after the screen is gone.
     */
    Disposable countdownDisposable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        // Binding must follow setContentView because ButterKnife looks the ids up in the inflated
        // layout; every listener set below uses the bound fields.
        ButterKnife.bind(this);

        String title = "";
        initHeader(title);

        mTvKeFu.setOnClickListener(this);
        mTvCode.setOnClickListener(this);
        mIvClear.setOnClickListener(this);
        mTvLogin.setOnClickListener(this);

        mTvLogin.setBackground(createRoundedBackground());

        // Only onTextChanged acts: the clear icon is visible while the phone field holds any text,
        // and INVISIBLE keeps its layout space when empty.
        mEtPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    mIvClear.setVisibility(View.INVISIBLE);
                } else {
                    mIvClear.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivClear:
                mEtPhone.setText("");
                break;
            case R.id.tvKeFu:
                try {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    // ACTION_DIAL opens a dialer with the number filled in but places no call; the
                    // catch keeps a missing dialer app from crashing the screen.
                    intent.setData(Uri.parse("tel:" + getResources().getString(R.string.kefu)));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tv_login:
                // Each validator shows its own prompt on failure, so returning here just skips the
                // request.
                if (!validateBindInput()) {
                    return;
                }
                bindPhone();
                break;
            case R.id.tv_code:
                if (!validatePhone()) {
                    return;
                }
                requestSmsCode();
                break;
            default:
                break;
        }
    }

    private GradientDrawable createRoundedBackground() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.parseColor("#1E6FFF"));
        // The 25 dp radius is converted to pixels for the current screen density.
        drawable.setCornerRadius(DensityUtils.dpToPx(this, 25.0F));
        return drawable;
    }

    private void bindPhone() {
        // The default LoadingView variant is used here, unlike the POP_DIALOG one used for code
        // requests.
        loadingDialog = new LoadingView(this);
        loadingDialog.show("");

        PhoneRegister phoneRegister = new PhoneRegister();
        // Both fields are trimmed, matching the trimmed values that validateBindInput checked.
        phoneRegister.setCaptch(mEtCode.getText().toString().trim());
        phoneRegister.setPhone(mEtPhone.getText().toString().trim());
        phoneRegister.setAppVersion(StringUtils.getAppVersion(this));
        phoneRegister.setDeviceBrand(DeviceInfo.getBrand());
        phoneRegister.setModel(DeviceInfo.getModel());
        // The same DeviceInfo.getDeviceId value is sent as both imei and deviceId.
        phoneRegister.setImei(DeviceInfo.getDeviceId(this));
        phoneRegister.setDeviceId(DeviceInfo.getDeviceId(this));

        // A reply goes to handleBindResult; any error closes the loading view and shows the
        // message ErrorMapper builds from the throwable.
        Disposable disposable = getComponent()
                .phoneRegister(phoneRegister)
                .compose(ApiTransformer.applySchedulers())
                .subscribe(userBean -> handleBindResult(userBean), new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissLoading();
                        String msg = ErrorMapper.getMessage(throwable);
                        showToast(msg);
                    }
                });
        addDisposable(disposable);
    }

    /**
     * Closes the loading view first so it goes away on every branch. Only SUCCESS and FLAG_ENABLED
     * count as accepted; any other code shows the server's error text and leaves the screen open
     * for another try.
     */
    private void handleBindResult(User userBean) throws Exception {
        dismissLoading();
        int code = userBean.getHttpCode();
        if (code != ApiCodes.SUCCESS
                && code != ApiCodes.FLAG_ENABLED) {

            showToast(userBean.getData().getErrorMsg());
            return;
        }

        showToast("");
        // The user is stored before the event is posted and the screen closes.
        UserSession.getInstance().saveUser(userBean);

        // TextUtils.equals needs the exact string "true"; a null or any other value takes the
        // second branch.
        if (TextUtils.equals(userBean.getData().getIfRegister(), "true")) {
            Analytics.track(1, "", "");
            ModuleInitializer.onUserRegistered(this);
        } else {
            Analytics.track(2, "", "");
            ModuleInitializer.onUserLoggedIn(this);
        }
        EventBus.getDefault().post(new LoginEvent(true));
        // The result is set before finish so the caller sees RESULT_OK.
        setResult(Activity.RESULT_OK);
        finish();
    }

    private void requestSmsCode() {
        loadingDialog = new LoadingView(this, null, null, LoadingView.DialogType.POP_DIALOG);
        loadingDialog.show("");

        String phone = mEtPhone.getText().toString().trim();

        // The super calls run before this screen's own handling; the countdown starts only when
        // the code request succeeds.
        Disposable disposable = getComponent().getCaptext(phone)
                .compose(ApiTransformer.applySchedulers())
                .subscribeWith(new BaseObserver<Object>() {
                    @Override
                    public void onFailure(String errorMsg) {
                        super.onFailure(errorMsg);
                        showToast(errorMsg);
                        dismissLoading();
                    }

                    @Override
                    public void onSuccess(Object data) {
                        super.onSuccess(data);
                        dismissLoading();
                        startCountdown();
                    }
                });
        addDisposable(disposable);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK from the activity started with request code 10000 is passed on to this
        // screen's caller, and this screen closes.
        if (requestCode == 10000 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * Checks run in order, and the first failure shows its prompt: empty phone, phone rejected by
     * StringUtils.isPhoneNumber, then empty code. Input is trimmed, so a field of only spaces
     * counts as empty.
     */
    private boolean validateBindInput() {
        String phone = mEtPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入手机号!");
            return false;
        } else if (!StringUtils.isPhoneNumber(phone)) {
            showToast("请输入正确的手机号!");
            return false;
        } else if (TextUtils.isEmpty(mEtCode.getText().toString().trim())) {
            showToast("");
            return false;
        }
        return true;
    }

    /**
     * Same first two checks as validateBindInput without the code check, since no code exists
     * before one is requested.
     */
    private boolean validatePhone() {
        String phone = mEtPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入手机号");
            return false;
        } else if (!StringUtils.isPhoneNumber(phone)) {
            showToast("请输入正确的手机号！");
            return false;
        }
        return true;
    }

    /**
     * interval(0, 1s) emits 0, 1, 2 and so on from the start; take(61) keeps ticks 0 to 60, and
     * map turns them into 60 down to 0. The label shows 60, 59 … 1 over about sixty seconds, then
     * onComplete restores the button.
     */
    public void startCountdown() {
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
                        int drawablePadding = DensityUtils.dpToPx(BindPhoneActivity.this, 4.0F);
                        int horizontalPadding = DensityUtils.dpToPx(BindPhoneActivity.this, 12.0F);
                        mTvCode.setTextColor(Color.parseColor("#999999"));
                        GradientDrawable drawable = new GradientDrawable();
                        drawable.setCornerRadius(drawablePadding);
                        drawable.setColor(Color.parseColor("#F2F2F2"));
                        mTvCode.setBackground(drawable);
                        mTvCode.setPadding(horizontalPadding, drawablePadding, horizontalPadding, drawablePadding);
                    }
                })
                .subscribe(new Observer<Long>() {

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        countdownDisposable = disposable;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        // The final value 0 is not shown; onComplete follows at once and clears
                        // the label.
                        if (aLong != 0) {
                            mTvCode.setText(String.format("%d", aLong));
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        System.out.println(throwable.toString());
                    }

                    @Override
                    public void onComplete() {
                        // Undoes doOnSubscribe's styling, removing padding and background, so the
                        // button can be pressed for a new code.
                        mTvCode.setEnabled(true);
                        mTvCode.setText("");
                        mTvCode.setTextColor(getResources().getColor(R.color.blue));
                        mTvCode.setPadding(0, 0, 0, 0);
                        mTvCode.setBackground(null);
                    }
        });
    }


    /**
     * The null check and reset make repeat calls, such as one from onDestroy after a reply, do
     * nothing.
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissLoading();
        // Disposing stops the interval, so no onNext or onComplete reaches views of a destroyed
        // activity.
        if(countdownDisposable!=null) {
            countdownDisposable.dispose();
            countdownDisposable=null;
        }
    }

    @Override
    public void finish() {
        // Every path that closes the screen comes through here, so the soft keyboard is hidden
        // before it goes.
        hideKeyboard();
        super.finish();
    }

    private void hideKeyboard() {
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Acts only when the input method is active and a focused view is attached to a window,
        // because hiding needs that view's window token.
        if (manager.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
}
