/*
 * Shows a full-screen splash with a bundled logo while it asks a server for an ad, then opens
 * MainActivity. The server reply is saved to SharedPreferences, and after at least three seconds
 * from the request start the ads runnable reads those saved values back, so a failed request falls
 * back to whatever an earlier launch stored. A still-valid ad image is loaded with Glide, and only
 * once it is ready does a one-second countdown start that ends in skip. Tapping the ad passes its
 * action and expiry to MainActivity as a JavaScript call; tapping the countdown skips at once.
 */
package com.briterel.wtsbxw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.briterel.wtsbxw.request.SplashAdsService;
import com.briterel.wtsbxw.request.TokenInterceptord;
import com.briterel.wtsbxw.util.DisplayUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class SplashActivity extends Activity implements View.OnClickListener {
    /**
     * Minimum splash time in milliseconds, counted from the moment the ad request starts.
     */
    private static final int LOGO_SHOW_DEFALUT_TIME = 3000;
    private ImageView mAdsImageView;
    private ImageView mPinnedImageView;
    private Bitmap mLogoBitmap = null;
    private Bitmap mAdsLogoBitmap = null;
    /**
     * Cancelled and set to null in onDestroy, so a tick can never call skip on a destroyed
     * activity.
     */
    private Timer mTimer = new Timer();//定时器线程
    private TimerTask mTimerTask = new DingTimerTask();//定时器线程任务
    private Handler mSplashHandler = new Handler(Looper.getMainLooper());
    private TextView mDingTextView;
    private String mFormatString;
    /**
     * Seconds shown in the countdown; 5 is also the value at which the countdown text is first
     * made visible.
     */
    private int mTimerCount = 5;
    private long mStartRequestTime =0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Window features must be requested before the content view is added, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        //第二次启动不再显示启动画面
        if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT )!=0){
            finish();
            return;
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.splash_layout);

        initSplashView();
    }

    /**
     * Views are looked up before showWelcomePage sizes them, and the start time is recorded just
     * before the request so the minimum display time is measured from here.
     */
    private void initSplashView() {
        mAdsImageView = (ImageView) findViewById(R.id.ad_image);
        mAdsImageView.setOnClickListener(this);
        mPinnedImageView = (ImageView) findViewById(R.id.logo_image);
        mDingTextView = (TextView) findViewById(R.id.ding);
        mFormatString = getResources().getString(R.string.skip_with_timer);
        showWelcomePage();
        mStartRequestTime = System.currentTimeMillis();
        requestAds();
    }

    /**
     * Scheduled at 500 ms and then every 1000 ms. Counting down from 5, the text shows 5, 4, 3, 2
     * and 1 at 0.5 to 4.5 s, and the tick at 5.5 s calls skip. Each tick hops to the UI thread
     * because Timer runs tasks on its own thread.
     */
    public class DingTimerTask extends TimerTask {

        @Override
        public void run() {
            SplashActivity.this.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    if (mTimerCount == 5) {
                        mDingTextView.setVisibility(View.VISIBLE);
                    }
                    if (mTimerCount != 0) {

                        mDingTextView.setText(String.format(mFormatString, mTimerCount));
                        mTimerCount--;

                    } else {
                        skip(null);
                    }
                }
            });

        }
    }

    /**
     * 引导页加载
     */
    private void showWelcomePage() {
        InputStream ins = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // RGB_565 uses two bytes per pixel with no alpha, half the memory of the default
            // ARGB_8888.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            ins = getAssets().open("splash_logo.png");
            mLogoBitmap = BitmapFactory.decodeStream(ins, null, options);
            // This bitmap is only used to measure the ad area; the view itself shows the drawable
            // resource splash_ad.
            mAdsLogoBitmap = BitmapFactory.decodeStream(getAssets().open("splash_ad.png"), null, options);
            float scale =1.0f;
            float screenWidth =  DisplayUtil.getScreenWidth(getApplicationContext());
            // Scale stretches the image to screen width but never shrinks it. For example, a 1080
            // px screen and a 720 by 400 image give a scale of 1.5 and a height of 600. A 1440 px
            // wide image gives 0.75, which is raised to 1, so its height stays as is while the
            // width is still set to the screen width.
            scale = screenWidth / mAdsLogoBitmap.getWidth();
            if (scale<1.0){
                scale=1.0f;
            }
            int adHeigh = (int)(mAdsLogoBitmap.getHeight()*scale);

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mAdsImageView.getLayoutParams();
            lp.width = (int)screenWidth;
            lp.height = adHeigh;
            mAdsImageView.setLayoutParams(lp);
            mAdsImageView.setImageResource(R.drawable.splash_ad);

            scale = screenWidth / mLogoBitmap.getWidth();
            if(scale<1.0){
                scale=1.0f;
            }
            adHeigh = (int)(mLogoBitmap.getHeight()*scale);

            lp = (LinearLayout.LayoutParams) mPinnedImageView.getLayoutParams();
            lp.width = (int)screenWidth;
            lp.height = adHeigh;
            mPinnedImageView.setLayoutParams(lp);
            mPinnedImageView.setImageBitmap(mLogoBitmap);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (ins != null) {
                try {
                    ins.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Only called when the stored expiry has not passed. A load error leaves at once, while a
     * loaded image starts the countdown and stores action and expiry in the view tag for onClick.
     */
    private void showAdsPage(final String url, final String action, final long expire) {
        fetchHighQualityWithCrossFade(url, mAdsImageView, R.drawable.splash_ad, new RequestListener() {
            @Override
            public boolean onException(Exception e, Object o, Target target, boolean b) {
                skip(null);
                // Returning false lets Glide go on with its default error handling.
                return false;
            }

            @Override
            public boolean onResourceReady(Object o, Object o2, Target target, boolean b, boolean b2) {
                if(mTimer!=null&&mTimerTask!=null) {
                    // The guard avoids scheduling on a timer that onDestroy has already cancelled
                    // and cleared.
                    mTimer.scheduleAtFixedRate(mTimerTask, 500, 1000);
                }
                // The separator must match the split in onClick, which needs exactly two parts.
                mAdsImageView.setTag(action + "------" + expire);
                // The skip text only becomes clickable once an ad is actually shown.
                mDingTextView.setOnClickListener(SplashActivity.this);
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == mDingTextView) {
            skip(null);
        } else if (v == mAdsImageView) {
            Object obj = mAdsImageView.getTag();
            if (obj == null)
                return;
            if (!(obj instanceof String))
                return;
            String realString = (String) obj;
            // An action that contains the separator splits into more than two parts, and the tap
            // is then ignored.
            String[] args = realString.split("------");
            if (args.length != 2)
                return;
            String command = "javascript:receiveAdsCallback(" + toJsStringLiteral(args[0]) + "," + toJsStringLiteral(args[1]) + ")";
            skip(command);
        }
    }

    private static String toJsStringLiteral(String value) {
        return JSONObject.quote(value)
                .replace("%", "\\u0025")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }

    /**
     * 界面跳转
     *
     */
    private void skip(String javaScriptCommand) {
        // A non-null command is handed to MainActivity as the extra javaScriptCommand; both
        // branches finish the splash so back does not return to it.
        if(javaScriptCommand!=null){
            Intent intent = new Intent(SplashActivity.this,MainActivity.class);
            intent.putExtra("javaScriptCommand",javaScriptCommand);
            startActivity(intent);
            finish();
        }else{
            startActivity(new Intent(SplashActivity.this,MainActivity.class));
            finish();
        }

        // Must follow startActivity/finish to replace the default transition.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mTimerTask.cancel();
        mTimer.cancel();
        mTimerTask = null;
        mTimer = null;
        // The isRecycled check keeps recycle from running twice; fields are cleared afterwards.
        if (mLogoBitmap != null && !mLogoBitmap.isRecycled()) {
            mLogoBitmap.recycle();
            mLogoBitmap = null;
        }

        if (mAdsLogoBitmap != null && !mAdsLogoBitmap.isRecycled()) {
            mAdsLogoBitmap.recycle();
            mAdsLogoBitmap = null;

        }
    }
   /**
    * Posted from onFailure, which every response path calls, so it runs exactly after the minimum
    * delay whatever the outcome.
    */
   private Runnable ads = new Runnable() {
        @Override
        public void run() {
            // Removes any other pending post of this runnable, so it runs only once.
            mSplashHandler.removeCallbacks(ads);
            // Closed by back during the delay: neither the main screen nor the ad image is wanted.
            if (isFinishing()) return;
            String imageUrl = getAdsUrl(getApplicationContext());
            String action = getAdsAction(getApplicationContext());
            long expire = getAdsExpire(getApplicationContext());
            // The expiry is compared with currentTimeMillis, so it is in milliseconds. The stored
            // default of 0 means never saved counts as expired.
            boolean showAdsPage = (System.currentTimeMillis()<=expire)&&imageUrl!=null?true:false;
            // An empty URL is treated the same as a missing one.
            showAdsPage = showAdsPage&&imageUrl.length()!=0;
            if (showAdsPage) {
                showAdsPage(imageUrl, action, expire);
            } else {
                skip(null);
            }
        }
    };
    private void requestAds() {

        //添加拦截器
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new TokenInterceptord(getApplicationContext()))
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                //设置基地址
                .baseUrl("https://api.example")
                //添加字符串转换器
                .addConverterFactory(ScalarsConverterFactory.create())
                //设置请求客户端
                .client(okHttpClient)
                .build();
        SplashAdsService splashAdsService = retrofit.create(SplashAdsService.class);
        //创建Call
        Call<String> adsCall = splashAdsService.ads(RequestBody.create(MediaType.parse("0"), "{}"));
        // Retrofit on Android delivers these callbacks on the main thread, where the views and
        // handler are used.
        adsCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String responseString = response.body();
                Log.d(MainActivity.class.getSimpleName(), "response:" + responseString);
                if (responseString != null) {
                    Context context = getApplicationContext();
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(responseString);
                        // The ad lives under data. If it is missing or isUse is false, URL and
                        // action are cleared so the later read falls through to skip.
                        jsonObject = jsonObject.optJSONObject("data");
                        if (jsonObject == null) {
                            saveAdsUrl(context, null);
                            saveAdsAction(context, null);
                            onFailure(null, null);
                            return;
                        }
                        // not use
                        if (!jsonObject.optBoolean("isUse")) {
                            saveAdsUrl(context, null);
                            saveAdsAction(context, null);
                            onFailure(null, null);
                            return;
                        }
                        String action = jsonObject.optString("url");
                        JSONObject imageJson = jsonObject.optJSONObject("image");
                        // A missing image object stores null, which the ads runnable treats as no
                        // ad.
                        String imageUrl = imageJson == null ? null : imageJson.optString("url");
                        // The expiry defaults to 0 when absent, which makes the ad count as
                        // expired.
                        long expire = jsonObject.optLong("expiredTime", 0L);
                        saveAdsUrl(context, imageUrl);
                        saveAdsAction(context, action);
                        saveAdsExpire(context, expire);
                        // Called only to schedule the ads runnable, not because of an error. apply
                        // updates the in-memory preferences at once, so the runnable sees these
                        // values.
                        onFailure(null, null);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        onFailure(null, null);

                    }
                } else {
                    onFailure(null, null);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                long delta = System.currentTimeMillis()-mStartRequestTime;
                // Keeps the splash up for at least LOGO_SHOW_DEFALUT_TIME. A response after 1200
                // ms waits another 1800 ms, and one after 4000 ms runs at once.
                long delay = delta>=LOGO_SHOW_DEFALUT_TIME?0:LOGO_SHOW_DEFALUT_TIME-delta;
                mSplashHandler.postDelayed(ads, delay);
            }
        });

    }

    /**
     * Chooses the decoder by suffix. A URL ending in gif loads as an animated GIF, anything else
     * as a bitmap. Both cache the transformed result on disk and fade in at high priority. A
     * placeholder of -1 means none, and a null listener means the request goes straight into the
     * view.
     */
    public void fetchHighQualityWithCrossFade(final String url, ImageView imageView, int placeholder, RequestListener requestListener) {
        RequestManager requestManager = Glide.with(this);
        GenericRequestBuilder requestBuilder;
        if (url.endsWith("gif")) {
            requestBuilder =
                    requestManager
                            .load(url)
                            .asGif()
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .crossFade()
                            .priority(Priority.HIGH);
        } else {
            requestBuilder =
                    requestManager
                            .load(url)
                            .asBitmap()
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .crossFade()
                            .priority(Priority.HIGH);
        }

        if (placeholder != -1) {
            requestBuilder = requestBuilder.placeholder(placeholder);
        }
        if (requestListener != null) {
            requestBuilder.listener(requestListener).into(imageView);
        } else {
            requestBuilder.into(imageView);
        }
    }

    /**
     * All three ad values share the private preferences file config under separate keys.
     */
    private void saveAdsAction(Context context, String url) {
        //获取SharedPreferences对象
        SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        sp.edit()
                .putString("ads_url_action", url)
                .apply();
    }

    public String getAdsAction(Context context) {
        //获取SharedPreferences对象
        SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        // Returns null when no action has been saved or it was cleared.
        String action = sp.getString("ads_url_action", null);
        return action;
    }

    private void saveAdsUrl(Context context, String url) {
        //获取SharedPreferences对象
        SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        sp.edit()
                .putString("ads_url", url)
                .apply();
    }

    public String getAdsUrl(Context context) {
        //获取SharedPreferences对象
        SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        // Returns null when nothing was saved or the last response cleared it.
        String url = sp.getString("ads_url", null);
        return url;
    }

    private void saveAdsExpire(Context context, long expire) {
        //获取SharedPreferences对象
        SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        sp.edit()
                .putLong("ads_url_expire", expire)
                .apply();
    }

    public long getAdsExpire(Context context) {
        //获取SharedPreferences对象
        SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        // Defaults to 0 when never saved, which the ads runnable treats as expired.
        long expire = sp.getLong("ads_url_expire", 0);
        return expire;
    }
}
