/*
 * Runs the launch screen. It shows a splash image chosen by screen ratio, then after a short delay
 * either shows a privacy consent dialog or, once consent is stored, loads a cached splash ad. A
 * shown ad runs a 3-second countdown with a skip label. Skipping, tapping the ad or the countdown
 * ending all lead to jumpTo(1), which opens MainActivity and forwards any route the ad tap stored
 * on the launch intent. Every onResume also records the first run and version upgrades in shared
 * storage. Two handlers carry the delayed steps, and onDestroy cancels their pending work and the
 * countdown.
 */
package com.briterel.wtsbxw.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.briterel.wtsbxw.R;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import androidx.appcompat.app.AlertDialog;
import unnamed.AppRouter;
import unnamed.BitmapUtils;
import unnamed.CacheManager;
import unnamed.DensityUtils;
import unnamed.MsgStore;
import unnamed.Navigator;
import unnamed.ResourcesHelper;
import unnamed.ScreenUtils;
import unnamed.UserSession;

public class SplashActivity extends Activity implements View.OnClickListener {
    /**
     * Created eagerly but set to null in onDestroy, so read it through getMainHandler, which makes
     * a new one when needed; it carries the jump to MainActivity.
     */
    private Handler mainHandler = new Handler();
    /**
     * Set in the countdown's onSubscribe; cancelCountdown disposes and clears it, so a second
     * cancel does nothing.
     */
    private Disposable countdownDisposable;
    private Bitmap adBitmap;
    /**
     * Carries the 500 ms delayed steps (privacy check and ad load); onDestroy removes every
     * message on it and nulls it, so reads go through getDelayHandler.
     */
    private Handler delayHandler;
    /**
     * Format string for the skip label, filled with the seconds left.
     */
    private String skipText;

    private TextView skipView;
    private AlertDialog privacyDialog;
    /**
     * Ad target read from the cache in showSplashAd; when it is non-empty, an ad tap stores a
     * parsed route on the launch intent.
     */
    private String adAction;
    private ImageView adImage;
    /**
     * Kept as one instance in a field and posted by postLoadAd, so a pending load can be found and
     * cleared on delayHandler.
     */
    final Runnable loadAdRunnable = new Runnable() {
        @Override
        public void run() {
            showSplashAd();
        }
    };
    private Handler getDelayHandler() {
        if (delayHandler == null) {
            delayHandler = new Handler();
        }
        return delayHandler;
    }

    private Handler getMainHandler() {
        if(mainHandler == null) {
            mainHandler = new Handler();
        }
        return mainHandler;
    }

    @Override
    public Resources getResources() {
        // Every resource lookup in this activity, including skipText and the dialog colours, goes
        // through ResourcesHelper.adjust.
        return ResourcesHelper.adjust(super.getResources());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the ad tap sets the route that jumpTo passes on to MainActivity; one that the
        // launching app sent is dropped, so no other app can start a screen through it.
        getIntent().removeExtra("router_root_shortcut_param");
        // 判断是不是启动应用
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // Reached when the launch only brought an existing task to the front: the splash
            // finishes before any layout is set or delay posted, so the screens already open stay
            // in place.
            finish();
            return;
        }
        // Lets the splash layout draw under the status bar.
        makeStatusBarTransparent(this);
        setContentView(R.layout.activity_splash);
        adImage = findViewById(R.id.ad_image);
        skipView = findViewById(R.id.ding);
        skipView.setVisibility(View.GONE);
        skipText = getResources().getString(R.string.skip_with_timer);

        //根据屏幕比例动态设置splash图片
        adImage.setScaleType(ImageView.ScaleType.FIT_XY);
        // Picks the asset by height/width. A 1280x720 screen gives 1.7778 and the 1280 image,
        // 1360x720 gives 1.8889 and the 1360 image, and 2340x1080 gives about 2.17 and the 1480
        // image; multiplying by 1.0f makes the division use floats.
        float height = ScreenUtils.getScreenHeight(this) * 1.0f;
        float width = ScreenUtils.getScreenWidth(this);
        float ratio = height / width;
        AssetManager assets = getAssets();
        try (InputStream stream = assets.open(ratio <= 1.7777778 ? "splash/splash_720_1280.png" :
                ratio <= 1.8888889 ? "splash/splash_720_1360.png" :
                "splash/splash_720_1480.png")) {
            adImage.setImageBitmap(BitmapFactory.decodeStream(stream));
        } catch (Exception e) {
            // A missing or unreadable asset falls back to the bundled 1360 mipmap.
            adImage.setImageResource(R.mipmap.splash_720_1360);
        }
        // Waits 500 ms after layout before the privacy step; onDestroy clears delayHandler's
        // messages, so a closed splash never shows the dialog.
        getDelayHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showPrivacyDialog();
            }
        }, 500);
    }

    /**
     * A stored true under showPrivacyPolicyDialog means the user has already accepted, so the ad
     * load is scheduled 500 ms later with no dialog. Otherwise a non-cancelable dialog appears:
     * accepting dismisses it, schedules the ad load and stores true, while declining only shows a
     * toast and leaves the dialog open, so the flow never moves on without consent.
     */
    private void showPrivacyDialog() {
        boolean showPrivacyDialog = CacheManager.getInstance().getBoolean("showPrivacyPolicyDialog", false);
        if (showPrivacyDialog) {
            postLoadAd(500);
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.dialog_privacy_policy, null);
        view.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                privacyDialog.dismiss();
                postLoadAd(500);
                CacheManager.getInstance().putBoolean("showPrivacyPolicyDialog", true);
            }
        });
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(SplashActivity.this, "抱歉，不同意将无法继续使用示例APP", Toast.LENGTH_SHORT).show();
            }
        });
        TextView tvPolicy=view.findViewById(R.id.privacyPolicy);
        SpannableString s = new SpannableString("请您点击查看 《示例隐私政策声明》");
        // Colours and links everything from index 6 to the end, that is, after the first six
        // characters of the prompt; a tap there runs UrlSpan.onClick.
        s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.commonColor)), 6, s.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        s.setSpan(new UrlSpan("https://app.example/m/exercise/privacyPolicy.html"), 6, s.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tvPolicy.setText(s);
        builder.setCancelable(false);
        // The ClickableSpan gets taps only with LinkMovementMethod set; the transparent highlight
        // hides the tap flash.
        tvPolicy.setMovementMethod(LinkMovementMethod.getInstance());
        tvPolicy.setHighlightColor(getResources().getColor(android.R.color.transparent));
        builder.setView(view);
        privacyDialog = builder.show();
        Window window = privacyDialog.getWindow();
        WindowManager.LayoutParams attrs = window.getAttributes();
        // Sets the dialog width to 60/75, or 80%, of the screen, e.g. 1080 * 60 / 75 = 864 px;
        // multiplying before dividing keeps integer truncation to the last step.
        attrs.width = ScreenUtils.getScreenWidth(this) * 60 / 75;
        window.setAttributes(attrs);
        // A transparent window background lets only the inflated layout's own background show.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, but its steps act only on the first run or after a version
        // increase.
        checkFirstRunAndVersion();
    }

    /**
     * The firstrun preference marks the first launch, which clears the stored user once. A version
     * code above the stored one (0 when none is stored) sets the update flag, resets the update
     * count to 0, clears stored messages and stores the new code. For example, stored 0 and
     * current 12 does this once, and the next resume sees 12 > 12 as false and skips it; a lower
     * version code changes nothing.
     */
    private void checkFirstRunAndVersion() {
        boolean firstRun;
        int oldVersionCode;
        SharedPreferences pref = getSharedPreferences("firstrun", Context.MODE_PRIVATE);
        firstRun = pref.getBoolean("first", true);
        if (firstRun) {
            pref.edit().putBoolean("first", false).apply();
            UserSession.getInstance().clearUser();
        }
        oldVersionCode = CacheManager.getInstance().getInt("oldVersionCode", 0);
        int currentVersionCode = getVersionCode();
        if (currentVersionCode > oldVersionCode) {
            CacheManager.getInstance().putBoolean(CacheManager.KEY_UPDATE_FLAG, true);
            CacheManager.getInstance().putInt(CacheManager.KEY_UPDATE_COUNT, 0);
            MsgStore.getInstance().clearMsgs();
            CacheManager.getInstance().putInt("oldVersionCode", currentVersionCode);
        }
    }

    /**
     * Returns this package's versionCode, or 0 when the lookup throws NameNotFoundException.
     */
    private int getVersionCode() {
        PackageManager packageManager = this.getPackageManager();
        PackageInfo packageInfo;
        int versionCode = 0;
        try {
            packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * From Lollipop on, the layout extends under a transparent status bar that the window draws
     * itself. On KitKat the translucent-status flag is set instead, and earlier versions are left
     * unchanged.
     */
    public static void makeStatusBarTransparent(Activity activity) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                Window window = activity.getWindow();
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else {
                Window window = activity.getWindow();
                WindowManager.LayoutParams attributes = window.getAttributes();
                int flagTranslucentStatus = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                attributes.flags |= flagTranslucentStatus;
                window.setAttributes(attributes);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Cancelling the countdown first keeps onComplete from posting a second jump.
        if (v == skipView) {
            cancelCountdown();
            jumpToMainRunnable.run();
        } else if (v == adImage) {
            // A non-empty adAction is parsed by AppRouter and stored on the launch intent under
            // the route key; jumpTo reads it there and forwards it only if it is an Intent.
            if (!TextUtils.isEmpty(adAction)) {
                Intent i = getIntent();
                if (i != null) {
                    i.putExtra("router_root_shortcut_param", AppRouter.getInstance().parseIntent(this, adAction));
                } else {
                    i = new Intent();
                    i.putExtra("router_root_shortcut_param", AppRouter.getInstance().parseIntent(this, adAction));
                    setIntent(i);
                }
            }
            cancelCountdown();
            // Drops a jump the countdown may already have posted, so MainActivity starts once.
            getMainHandler().removeCallbacks(jumpToMainRunnable);
            jumpToMainRunnable.run();
        }
    }

    /**
     * One shared instance, so removeCallbacks on mainHandler can cancel a jump that is already
     * posted; every path to MainActivity in this class runs it.
     */
    final Runnable jumpToMainRunnable = new Runnable() {
        @Override
        public void run() {
            jumpTo(1);
        }
    };

    // 0: 引导页, 1: 主页
    private void jumpTo(int to) {
        // Both branches forward the stored route extra only when it is an Intent, start the
        // target, finish and turn off the transition animation. Any other value of to does
        // nothing, and only 1 is passed within this class.
        if (to == 0) {
            Intent i = new Intent(this, GuideActivity.class);
            Parcelable p = getIntent().getParcelableExtra("router_root_shortcut_param");
            if (p instanceof Intent) {
                i.putExtra("router_root_shortcut_param", p);
            }
            startActivity(i);
            getDelayHandler().removeCallbacks(jumpToMainRunnable);
            finish();
            overridePendingTransition(0, 0);
        } else if (to == 1) {
            // Clears the splash's fullscreen look before MainActivity appears.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            Intent i = new Intent(this, MainActivity.class);
            Parcelable p = getIntent().getParcelableExtra("router_root_shortcut_param");
            if (p instanceof Intent) {
                i.putExtra("router_root_shortcut_param", p);
            }
            startActivity(i);
            finish();
            overridePendingTransition(0, 0);
        }
    }


    /**
     * Every ad load goes through delayHandler, so the clear in onDestroy cancels one still
     * pending.
     */
    private void postLoadAd(long delayMillis) {
        getDelayHandler().postDelayed(loadAdRunnable, delayMillis);
    }

    /**
     * Each failed check posts the jump to MainActivity instead of showing an ad. isUse must be
     * "1"; the current time must lie within AdsExpireStart..AdsExpireEnd (start 1000, end 2000,
     * now 1500 passes, now 2500 fails); adAction must be non-empty; and AdsUrl must decode to a
     * bitmap. Only then does the ad get tap and skip listeners and the countdown start.
     */
    private void showSplashAd() {
        String isUse = CacheManager.getInstance().getString("isUse", "");
        if (!TextUtils.equals(isUse, "1")) {
            getMainHandler().post(jumpToMainRunnable);
            return;
        }
        adAction = CacheManager.getInstance().getString("AdsAction", "");
        long adsExpireStart = CacheManager.getInstance().getLong("AdsExpireStart", 0L);
        long expireEnd = CacheManager.getInstance().getLong("AdsExpireEnd", 0L);
        if (expireEnd < System.currentTimeMillis() || System.currentTimeMillis() < adsExpireStart) {
            Log.e("SplashActivity", "ad was expired");
            getMainHandler().post(jumpToMainRunnable);
            return;
        }
        if (TextUtils.isEmpty(adAction)) {
            Log.e("SplashActivity", "url is empty");
            getMainHandler().post(jumpToMainRunnable);
            return;
        }
        String adUrl = CacheManager.getInstance().getString("AdsUrl", "");
        Log.e("SplashActivity", "start show ad  " + adUrl);
        try {
            // AdsUrl is read as a file path for BitmapFactory.decodeFile; a decode error is caught
            // and leaves adBitmap null, which leads to the jump below.
            BitmapFactory.Options options = buildDecodeOptions(adUrl);
            adBitmap = BitmapFactory.decodeFile(adUrl, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(adUrl) || adBitmap == null) {
            getMainHandler().post(jumpToMainRunnable);
        } else {
            adImage.setImageBitmap(adBitmap);
            adImage.setOnClickListener(this);
            skipView.setOnClickListener(this);
            startCountdown();
        }
    }

    /**
     * Decodes in two passes. The first call, with inJustDecodeBounds set, only fills in the image
     * size, which BitmapUtils.calculateInSampleSize compares with the screen size; showSplashAd
     * then decodes at that sample size. RGB_565 uses 2 bytes per pixel instead of the 4 of
     * ARGB_8888.
     */
    private BitmapFactory.Options buildDecodeOptions(String imgPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, options);
        options.inSampleSize = BitmapUtils.calculateInSampleSize(options, ScreenUtils.getScreenWidth(this),
                ScreenUtils.getScreenHeight(this));
        options.inJustDecodeBounds = false;
        return options;
    }

    /**
     * Link span for the privacy text: it is drawn without an underline, and a tap passes the
     * stored url to Navigator.openLink.
     */
    class UrlSpan extends ClickableSpan {
        private String url;

        private UrlSpan(String url) {
            this.url = url;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            Navigator.openLink(SplashActivity.this, url);
        }
    }

    public void startCountdown() {
        // Emits 0, 1, 2, 3 one second apart, starting at once, and map turns them into 3, 2, 1, 0.
        // onNext shows the skip view and writes 3, 2 and 1 into the label, leaving 1 on screen for
        // the final 0. onComplete, about 3 s after the start, removes any pending jump before
        // posting one, so only one is queued.
        Observable.interval(0, 1, TimeUnit.SECONDS).take(4).map(
                new Function<Long, Long>() {
                    @Override
                    public Long apply(Long aLong) throws Exception {
                        Long mills = aLong;
                        return 3 - mills;
                    }
                }
        ).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) throws Exception {
            }
        }).subscribe(new Observer<Long>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Stored so that skipping, an ad tap or onDestroy can stop the timer through
                // cancelCountdown.
                countdownDisposable = d;
            }

            @Override
            public void onNext(Long aLong) {
                skipView.setVisibility(View.VISIBLE);
                if (aLong != 0) {
                    skipView.setText(String.format(skipText, aLong));
                }
            }

            @Override
            public void onError(Throwable e) {
                // On error only a pending jump is removed; nothing navigates from this path.
                e.printStackTrace();
                getMainHandler().removeCallbacks(jumpToMainRunnable);
            }

            @Override
            public void onComplete() {
                getMainHandler().removeCallbacks(jumpToMainRunnable);
                getMainHandler().post(jumpToMainRunnable);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing first keeps the countdown from posting to a handler that is about to be
        // nulled.
        cancelCountdown();
        if (delayHandler != null) {
            // Passing null removes every runnable and message, which covers both the privacy step
            // and the ad load.
            delayHandler.removeCallbacksAndMessages(null);
            delayHandler = null;
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacks(jumpToMainRunnable);
            mainHandler = null;
        }
        if (privacyDialog != null) {
            // Dismissing an open dialog here keeps its window from outliving the activity.
            privacyDialog.dismiss();
        }
    }

    private void cancelCountdown() {
        if (countdownDisposable != null) {
            countdownDisposable.dispose();
            countdownDisposable = null;
        }
    }

    /**
     * Back is ignored while the splash runs; the screen is left only through the jump or finish.
     */
    @Override
    public void onBackPressed() {
    }
}
