/*
 * Connects a play button, seek bar and time label to an AudioPlayer for one audio URL. A click
 * first asks PermissionRequester for external storage access. On a grant, the player's state
 * decides between start, pause and resume. As the player's listener, it turns state, progress,
 * time and error callbacks into button images, seek bar values and toasts. It holds a screen wake
 * lock while playing and pauses when audio becomes noisy. release stops playback and unregisters
 * the noisy receiver.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.briterel.wtsbxw.R;

public class VoicePlayerView implements SensorEventListener, View.OnClickListener,
        AudioPlayer.PlayerListener, PermissionRequester.PermissionCallback {
    private Activity activity;
    private ImageView playButton;
    private AudioPlayer player;
    private SeekBar seekBar;
    private TextView timeView;
    private String audioUrl;
    private int lastState;
    private PermissionRequester permissionRequester;
    private PowerManager.WakeLock wakeLock;

    /**
     * 耳机
     */
    private BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // ACTION_AUDIO_BECOMING_NOISY arrives when output is about to move to the speaker, for
            // example when headphones are unplugged. Only a playing player is paused.
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                if (getPlayer(VoicePlayerView.this).getState() == 2) {
                    pausePlayback();
                }
            }
        }
    };

    public VoicePlayerView(Activity activity, String audioUrl, ImageView playButton, SeekBar seekBar,
                           TextView timeView) {
        this.activity = activity;
        this.audioUrl = audioUrl;
        this.playButton = playButton;
        this.seekBar = seekBar;
        this.timeView = timeView;
        player = new AudioPlayer(activity, audioUrl);
        player.setListener(this);
        // get a power manager instance to create a wake lock instance.
        PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, ":question voice player");
        // Not reference counted, so a single release undoes any number of acquires. This matters
        // because both start and resume acquire.
        wakeLock.setReferenceCounted(false);
        IntentFilter filter = new IntentFilter();
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        // Stays registered until release, which is the matching unregister.
        this.activity.registerReceiver(noisyReceiver, filter);

        String[] permissions = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };
        // Both permissions share one purpose string.
        String[] purposes = new String[]{
                this.activity.getString(R.string.indefinitely_sdcard_rw_permission_purpose),
                this.activity.getString(R.string.indefinitely_sdcard_rw_permission_purpose),
        };
        permissionRequester = new PermissionRequester(activity, permissions, purposes, this);
    }

    /**
     * Static accessor that the noisy receiver uses to read the player's state.
     */
    public static AudioPlayer getPlayer(VoicePlayerView view) {
        return view.player;
    }

    private void setProgressAndMax(int progress, int max) {
        seekBar.setProgress(progress);
        seekBar.setMax(max);
    }

    @Override
    public void onRequestPermissionsResult(int code, String[] permissions, int[] grantResults) {
        // Forwarded so PermissionRequester can match the result to its request and then call
        // onPermissionGranted.
        if (permissionRequester != null) {
            permissionRequester.onRequestPermissionsResult(code, permissions, grantResults);
        }
    }

    @Override
    public void onClick(View v) {
        // With a null or empty URL, clicks do nothing and no permission prompt appears.
        if (audioUrl == null || "".equals(audioUrl)) return;

        permissionRequester.request();
    }

    @Override
    public void onPermissionGranted(int code) {
        // Grants for other request codes are ignored. State 1 matches no case, so a tap during a
        // download does nothing.
        if (permissionRequester.matchesRequest(code)) {
            int state = player.getState();
            switch (state) {
                case 0:
                    startPlayback();
                    break;
                case 2:
                    pausePlayback();
                    break;
                case 3:
                    resumePlayback();
                    break;
            }
        }
    }

    @Override
    public boolean onDownloadProgress(int progress) {
        // Returns false once the activity is finishing, which makes AudioPlayer abort the download
        // unless it has reached 100.
        return !activity.isFinishing();
    }

    @Override
    public void onDownloadFailed(int errorType) {
        // Type 0 means the download was aborted through onDownloadProgress, so no toast is shown.
        if (errorType != 0) {
            playButton.setImageResource(R.mipmap.player_pause);
            Toast.makeText(activity, "无法下载资源", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onProgressChanged(int progress) {
        if (!activity.isFinishing()) {
            // AudioPlayer sends 100 only on completion, so it is handled as the end of playback. A
            // finishing activity also stops playback on the next tick.
            if (progress == 100) {
                stopPlayback();
            } else {
                setProgressAndMax(progress, 100);
            }
        } else {
            stopPlayback();
        }
    }

    @Override
    public void onTimeChanged(String time) {
        timeView.setText(time);
    }

    void stopPlayback() {
        player.stop();
        // player_pause is shown whenever playback is not running, and player_play while it is.
        playButton.setImageResource(R.mipmap.player_pause);
        if (wakeLock != null) {
            wakeLock.release();
        }
    }

    public void release() {
        // The playing and paused states stop the player here.
        if (player.getState() == 2 || player.getState() == 3) {
            stopPlayback();
        }
        // Unregistering an already unregistered receiver throws IllegalArgumentException, so
        // release should run once.
        activity.unregisterReceiver(noisyReceiver);
    }

    public void pausePlayback() {
        player.pause();
        // Only the selection changes here. The image switches when the player reports state 3.
        playButton.setSelected(false);
        if (wakeLock != null) {
            wakeLock.release();
        }
    }

    public void resumePlayback() {
        player.resume();
        playButton.setImageResource(R.mipmap.player_play);
        if (wakeLock != null) {
            wakeLock.acquire();
        }
    }

    public void startPlayback() {
        // play may only start a download, so the button shows player_play and the wake lock is
        // taken before audio begins.
        player.play();
        playButton.setImageResource(R.mipmap.player_play);
        if (wakeLock != null) {
            wakeLock.acquire();
        }
    }

    @Override
    public void onError(int errorType) {
        if (errorType == 0) {
            Toast.makeText(activity, "语音不存在", Toast.LENGTH_SHORT).show();
        } else if (errorType == 1) {
            Toast.makeText(activity, "无法获取语音焦点，请关闭其他声音后重试", Toast.LENGTH_SHORT).show();
        } else if (errorType == 2 || MediaPlayer.MEDIA_ERROR_UNSUPPORTED == errorType) {
            Toast.makeText(activity, "不是可播放的语音", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, "未知错误", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onStateChanged(int state) {
        if (state == 0 && lastState == 2) {
            // Only a change from playing to idle runs stopPlayback, as after completion or a
            // permanent focus loss. The player's state is already 0 by then, so player.stop only
            // drops focus and fires no callback, which prevents a loop.
            stopPlayback();
        } else if (state == 3) {
            playButton.setImageResource(R.mipmap.player_pause);
        } else if (state == 2) {
            playButton.setImageResource(R.mipmap.player_play);
        }
        // Records every reported state. It starts at 0 until the first callback.
        lastState = state;
    }

    public void seekTo(int p) {
        // p is a percentage from 0 to 100, passed through unchanged.
        player.seekTo(p);
    }

    public int getDuration() {
        return player.getDuration();
    }

    //传感器
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Sensor callbacks do nothing, and no sensor is registered in this class.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {

    }
}
