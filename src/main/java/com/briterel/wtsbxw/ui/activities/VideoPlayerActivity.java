/*
 * Video player screen that reads a video url and thumbnail url from the intent and shows the
 * thumbnail over a VideoPlayer until playback starts. It adds a control panel (seek bar, time
 * labels, play and zoom buttons) into the player's panel layout. Player callbacks drive the UI:
 * state changes toggle the wake lock, play icon and seek bar, and progress updates move the bar
 * and labels. Panel visibility animates the progress row. The zoom button and back key switch
 * between a portrait window and sensor-landscape full screen, and onConfigurationChanged resizes
 * the player for the new orientation. Unplugging headphones, onStop and onDestroy pause or release
 * the player.
 */
package com.briterel.wtsbxw.ui.activities;

import android.app.Activity;
import android.app.SharedElementCallback;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;

import com.briterel.wtsbxw.R;
import com.briterel.wtsbxw.WtsApp;
import com.briterel.wtsbxw.ui.widget.video.LivePlayer2;
import com.briterel.wtsbxw.ui.widget.video.VideoPlayer;

import java.util.List;
import java.util.Map;

import unnamed.DensityUtils;
import unnamed.ScreenUtils;
import unnamed.ImageLoader;
import unnamed.NetworkUtils;
import androidx.core.view.ViewCompat;

public class VideoPlayerActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        LivePlayer2.PanelVisibilityListener, VideoPlayer.PlayerStateListener {

    private String url;
    private String thumbUrl;
    private VideoPlayer player;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private ImageView zoomButton;
    private ImageView playButton;
    private View statusBar;
    private SeekBar seekBar;
    private View progressLayout;

    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;

    /**
     * Flipped only by toggleFullScreen; read by onBackPressed and onPanelVisibilityChanged to
     * decide between leaving full screen and changing the system bars.
     */
    private boolean isFullScreen = false;

    private ImageView thumbView;

    /**
     * Right margin of the progress row from before entering full screen, restored on leaving so
     * the navigation-bar padding is not added twice.
     */
    private int savedRightMargin;


    /**
     * Listens for ACTION_AUDIO_BECOMING_NOISY, which the system sends when audio is about to move
     * from headphones to the speaker; as an inner class it can call pausePlayback directly.
     */
    class HeadsetPlugReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (TextUtils.equals(intent.getAction(), AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                //拔出耳机，暂停播放
                pausePlayback();
            }
        }
    }

    private HeadsetPlugReceiver headsetPlugReceiver;

    private void registerHeadsetPlugReceiver() {
        // 动态注册耳机拔出广播
        headsetPlugReceiver = new HeadsetPlugReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        // Registered at the end of onCreate and unregistered in onDestroy, whose null check covers
        // an onCreate that finished early.
        registerReceiver(headsetPlugReceiver, filter);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_videoplayer);

        url = getIntent().getStringExtra("url");
        thumbUrl = getIntent().getStringExtra("thumb");

        // With no url the activity finishes before player or receiver is set up, so both stay
        // null; the null checks in onDestroy and onStop rely on this.
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(this, "参数异常", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        //定义播放View
        player = findViewById(R.id.player);
        player.setOnPlayerStateChangeListener(this);
        player.setOnProgressChangeListener(this);

        // Inflated without a parent and attached to the player's panel layout below, so every
        // control lookup goes through panelView rather than the activity.
        View panelView = View.inflate(this, R.layout.include_video_player_panel, null);

        thumbView = player.getThumbView();
        //显示缩略图
        thumbView.setVisibility(View.VISIBLE);

        // Must match the "thumb" name used in start so the incoming shared element lands on
        // thumbView.
        ViewCompat.setTransitionName(thumbView, "thumb");
        setupSharedElementCallback();

        //加载缩略图
        ImageLoader.loadImageWithPlaceholder(this, thumbUrl, thumbView, 0);

        seekBar = (SeekBar) panelView.findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(this);
        //进度条不可用
        seekBar.setEnabled(false);


        currentTimeView = (TextView) panelView.findViewById(R.id.current);
        totalTimeView = (TextView) panelView.findViewById(R.id.total);
        zoomButton = (ImageView) panelView.findViewById(R.id.zoom_btn);
        zoomButton.setOnClickListener(this);
        playButton = (ImageView) panelView.findViewById(R.id.play_btn);
        playButton.setOnClickListener(this);
        progressLayout = panelView.findViewById(R.id.progress_layout);
        statusBar = panelView.findViewById(R.id.status_bar);

        //将panelView添加到播放器
        player.getPanelLayout().addView(panelView);

        // Sizes the status bar spacer to the real status bar height; it is shown in landscape,
        // where the status bar becomes translucent over the content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = ScreenUtils.getStatusBarHeight(this);
            ViewGroup.LayoutParams lp = statusBar.getLayoutParams();
            lp.height = statusBarHeight;
            statusBar.setLayoutParams(lp);
        }

        powerManager = (PowerManager) WtsApp.getInstance().getSystemService(POWER_SERVICE);
        // Keeps the screen bright during playback. Without reference counting, one release frees
        // it however many acquires came before, so onPlayerStateChanged can release on every
        // inactive state.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, ":VideoPlayer player");
        wakeLock.setReferenceCounted(false);

        // Playback starts right away; thumbView stays visible until the player reports
        // STATUS_PLAYING.
        startPlayback();


        registerHeadsetPlugReceiver();
    }

    private void setupSharedElementCallback() {

        // Shared element callbacks need API 21, so older devices keep the default transition.
        if (Build.VERSION.SDK_INT < 21) {
            return;
        }

        setEnterSharedElementCallback(new SharedElementCallback() {
            @Override
            public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                super.onMapSharedElements(names, sharedElements);
                // While the thumbnail is still showing, the default "thumb" to thumbView mapping
                // is kept. Once playback has hidden it, the mapping points at the texture view so
                // the return transition animates the video surface instead.
                if (thumbView.getVisibility() == View.VISIBLE) {
                    return;
                }
                //“释放” 共享元素  让其在flyBack动画中 单独显示
                sharedElements.clear();
                // "绑定" 共享元素 将视频播放器作为flyBack时的共享元素
                sharedElements.put("thumb", player.getTextureView());
            }

            @Override
            public void onSharedElementStart(List<String> sharedElementNames, List<View> sharedElements, List<View> sharedElementSnapshots) {
                super.onSharedElementStart(sharedElementNames, sharedElements, sharedElementSnapshots);
            }
        });
    }


    @Override
    public void onPlayerStateChanged(int status) {

        // The wake lock is held only while buffering or playing; every other status releases it.
        if (status == LivePlayer2.STATUS_BUFFERING || status == LivePlayer2.STATUS_PLAYING) {

            if (wakeLock != null && !wakeLock.isHeld()) {
                wakeLock.acquire();
            }

        } else {

            if (wakeLock != null) {
                wakeLock.release();
            }
        }

        if (status == LivePlayer2.STATUS_PLAYING) {
            thumbView.setVisibility(View.GONE);
        }

        // Preparing, buffering and playing share one icon; all other statuses show the other one.
        if (status == LivePlayer2.STATUS_PREPARING
                || status == LivePlayer2.STATUS_BUFFERING || status == LivePlayer2.STATUS_PLAYING) {
            playButton.setImageResource(R.mipmap.player_play);
        } else {
            playButton.setImageResource(R.mipmap.player_pause);
        }

        // Seeking is allowed only in states where the player has a position: playing, buffering or
        // paused.
        if (status == LivePlayer2.STATUS_PLAYING
                || status == LivePlayer2.STATUS_BUFFERING || status == LivePlayer2.STATUS_PAUSED) {
            // 视频播放期间，进度条可用
            seekBar.setEnabled(true);
        } else {
            seekBar.setEnabled(false);
        }


    }

    @Override
    public void onPanelVisibilityChanged(int visability) {

        // Showing slides the progress row up from 20% of its own height below; hiding slides it
        // down by 30%. Both use the player's panel animation time so they move in step with the
        // panel.
        if (visability == View.VISIBLE) {

            //显示面板的动画(下进上出)
            progressLayout.clearAnimation();
            Animation viewAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.2f, Animation.RELATIVE_TO_SELF,
                    0.0f);
            viewAnimation.setDuration(player.getPanelAnimationTime());
            viewAnimation.startNow();
            progressLayout.setAnimation(viewAnimation);
            progressLayout.invalidate();

        } else {

            //隐藏面板的动画(上进下出)
            progressLayout.clearAnimation();
            Animation viewAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                    0.3f);
            viewAnimation.setDuration(player.getPanelAnimationTime());
            viewAnimation.startNow();
            progressLayout.setAnimation(viewAnimation);
            progressLayout.invalidate();
        }

        //如果是全屏模式，隐藏或显示导航栏
        if (isFullScreen) {
            if (visability == View.VISIBLE) {
                setImmersiveMode(true);
            } else {
                setImmersiveMode(false);
            }
        }

    }

    @Override
    public void updateProgress(int duration, int position) {
        // The bar's max is set to the duration, so progress and player time share units; the same
        // max is used to scale back in onProgressChanged.
        seekBar.setMax(duration);
        seekBar.setProgress(position);
        currentTimeView.setText(player.formatTime(position));
        totalTimeView.setText(player.formatTime(duration));
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek. setProgress in updateProgress arrives with fromUser false, so it
        // does not loop back into seekTo. Example: progress 300 of max 1200 gives 0.25, and with a
        // duration of 1200 the player seeks to 300.
        if (fromUser) {
            float position = (float) progress / seekBar.getMax();
            int time = (int) (player.getDuration() * position);
            player.seekTo(time);
            player.refresh();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        Log.i("SeekBar", "onStartTrackingTouch");
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Log.i("SeekBar", "onStopTrackingTouch");
    }

    @Override
    public void onClick(View view) {

        if (view == playButton) {

            // Active states pause. Otherwise a network is required: paused resumes in place, ended
            // or idle reloads through startPlayback, and any other status does nothing.
            if (player.getPlayerStatus() == LivePlayer2.STATUS_BUFFERING
                    || player.getPlayerStatus() == LivePlayer2.STATUS_PLAYING
                    || player.getPlayerStatus() == LivePlayer2.STATUS_PREPARING) {
                pausePlayback();
            } else {
                if (NetworkUtils.isNetworkAvailable(this)) {
                    if (player.getPlayerStatus() == LivePlayer2.STATUS_PAUSED) {
                        player.play();
                    } else if (player.getPlayerStatus() == LivePlayer2.STATUS_ENDED
                            || player.getPlayerStatus() == LivePlayer2.STATUS_IDLE) {
                        startPlayback();
                    }
                } else {
                    showToastOnUiThread("当前没有可用的网络");
                }

            }

        } else if (view == zoomButton) {

            //全屏和窗口之间切换
            toggleFullScreen();

        }
    }

    /**
     * 开始播放
     */
    private void startPlayback() {
        // The player is made visible first, then given the url, which is also how an ended or idle
        // player is restarted.
        player.setVisibility(View.VISIBLE);
        player.setUrl(url);
    }

    /**
     * 暂停播放
     */
    private void pausePlayback() {
        player.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // player is null here when onCreate finished early for a missing url.
        if (player != null) {
            player.release();
        }

        if (headsetPlugReceiver != null) {
            unregisterReceiver(headsetPlugReceiver);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (player != null) {
            // APP退其他界面时，暂停播放
            player.pause();
        }

    }

    @Override
    public void onBackPressed() {

        // 点击后退按钮时，判断全屏还是窗口
        if (isFullScreen) {
            // 全屏模式下，点击后退，取消全屏，回到窗口播放
            toggleFullScreen();
        } else {
            //窗口播放模式,点击后退，退出播放
            super.onBackPressed();
        }

    }

    private void showToastOnUiThread(final String toast) {
        // Posts through runOnUiThread so the toast can be requested from any thread.
        runOnUiThread(() -> showToast(toast));
    }

    private void showToast(String toast) {
        Toast.makeText(VideoPlayerActivity.this, toast, Toast.LENGTH_SHORT).show();
    }

    /**
     * 在全屏和窗口切换
     */
    private void toggleFullScreen() {

        // Full screen is entered only from a portrait request. Below KitKat FLAG_FULLSCREEN is set
        // here; on newer versions the bars are handled by onConfigurationChanged and
        // setImmersiveMode.
        if (!isFullScreen) { //切换为全屏

            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    //隐藏标题栏和状态栏
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    getWindow().setAttributes(lp);
                }

                // Sensor landscape lets the device use either landscape direction.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

                int navigationBarHeight = ScreenUtils.getNavigationBarHeight(this);
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) progressLayout.getLayoutParams();
                savedRightMargin = lp.rightMargin;
                // 隐藏系统导航栏后，会占用 右边的空间，所以要margin，防止控件被挡住
                if (navigationBarHeight > 0) {
                    // Makes room for the navigation bar on the right. Example: margin 16 and bar
                    // 48 give 64, and 16 is restored when leaving full screen.
                    lp.rightMargin += navigationBarHeight;
                    progressLayout.setLayoutParams(lp);
                }

                zoomButton.setImageResource(R.mipmap.video_zoom_out);

            }

        } else {  //切换为窗口

            // Leaving full screen accepts either landscape request, matching the sensor landscape
            // set on entry.
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    || getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {

                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) progressLayout.getLayoutParams();
                lp.rightMargin = savedRightMargin;
                progressLayout.setLayoutParams(lp);

                zoomButton.setImageResource(R.mipmap.video_zoom_in);

                //显示标题栏和状态栏
                WindowManager.LayoutParams lp2 = getWindow().getAttributes();
                // Clears the FLAG_FULLSCREEN that the pre-KitKat branch may have set on entry.
                lp2.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().setAttributes(lp2);

                // After returning to portrait, setImmersiveMode(true) brings the status and
                // navigation bars back.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 切换竖屏

                // 显示导航栏
                setImmersiveMode(true);


            }
        }

        // The flag flips on every call, including when neither orientation branch matched.
        isFullScreen ^= true;

    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);

        Window window = getWindow();

        // Landscape: the content is laid out under a translucent status bar, and the player is
        // sized to the full screen size in pixels, with index 0 as width and index 1 as height.
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            // 横屏
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                statusBar.setVisibility(View.VISIBLE);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                //透明状态栏
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }

            int[] size = ScreenUtils.getScreenSize(this);
            int width = size[0];
            int height = size[1];

            ViewGroup.LayoutParams lp = player.getLayoutParams();
            lp.width = width;
            lp.height = height;
            player.setLayoutParams(lp);

        } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {

            // 竖屏，恢复正常
            statusBar.setVisibility(View.GONE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // 不透明状态栏
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }

            ViewGroup.LayoutParams lp = player.getLayoutParams();
            // -1 is MATCH_PARENT, so in portrait the player fills its parent again.
            lp.width = -1;
            lp.height = -1;
            player.setLayoutParams(lp);

        }

    }

    /**
     * 全屏显示
     *
     * @param pause 为 true 时显示状态栏和导航栏，否则隐藏
     */
    private void setImmersiveMode(boolean pause) {

        // true shows the bars with LAYOUT_STABLE and clears FLAG_FULLSCREEN. false hides the
        // status and navigation bars in immersive mode, where they stay hidden until the user
        // swipes from the screen edge. Below KitKat nothing changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (pause) {
                //显示状态栏和导航栏
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                //隐藏状态栏和导航栏
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_IMMERSIVE);
            }
        }
    }

    /**
     * With a source view, the start animates from that view under the "thumb" name that onCreate
     * gives thumbView. Without one, the activity opens with no transition animation.
     */
    public static void start(Activity context, String url, String thumb, View view) {

        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("thumb", thumb);

        if (view == null) {
            context.startActivity(intent);
            context.overridePendingTransition(0, 0);
        } else {
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(context, view, "thumb");
            ViewCompat.setTransitionName(view, "thumb");
            context.startActivity(intent, options.toBundle());
        }

    }

    @Override
    public void finish() {
        super.finish();

    }
}
