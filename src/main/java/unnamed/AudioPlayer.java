/*
 * Plays one audio URL for an activity, from a local cache file when one exists and otherwise after
 * downloading into that file. play chooses between the cached path and downloadRunnable. A
 * successful download posts playFile to the main looper, which takes audio focus, registers the
 * media-button receiver and starts a MediaPlayer. The state field (0 idle, 1 downloading, 2
 * playing, 3 paused) gates play, pause, resume and stop, and transitions are reported through
 * PlayerListener. A one-second Timer drives progress callbacks, which are posted back through
 * mainHandler.
 */
package unnamed;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.briterel.wtsbxw.ui.widget.video.KeyActionReceiver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Timer;
import java.util.TimerTask;

public final class AudioPlayer {
    private static final String TAG = "bgx";
    /**
     * Bound to the looper of the thread that builds the AudioPlayer, so postToMain reaches the
     * main thread only when construction happens there.
     */
    private final Handler mainHandler = new Handler();
    private Activity activity;
    private MediaPlayer mediaPlayer;
    private Timer progressTimer;
    // 0 空闲, 1 下载中, 2 播放中, 3 暂停
    private volatile int state = 0;
    private PlayerListener listener;
    private String audioUrl;
    private AudioManager audioManager;
    // 作为响应音乐按钮的广播接收者。
    private ComponentName receiverName;

    private AudioPlayer() {
    }

    public AudioPlayer(Activity activity, String audioUrl) {
        this.activity = activity;
        this.audioUrl = audioUrl;
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Registered with AudioManager each time focus is granted, and unregistered on pause, stop
        // and failed setup.
        receiverName = new ComponentName(activity, KeyActionReceiver.class.getName());
    }

    /**
     * Throws when called off the main looper. playFile, stop, pause and resume each begin with
     * this check.
     */
    private void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException(new Throwable("Invoke methods must be called on the main thread."));
        }
    }

    /**
     * Asks for transient gain on the music stream and registers the button receiver only when
     * granted. The same audioFocusListener instance is what abandonAudioFocus later releases.
     */
    private boolean requestAudioFocus() {
        boolean success = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        if (success) {
            audioManager.registerMediaButtonEventReceiver(receiverName);
        }
        return success;
    }

    /**
     * 获取资源的总时长
     */
    public int getDuration() {
        return mediaPlayer == null ? 0 : mediaPlayer.getDuration();
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    public void play() {
        // Any non-idle state, including 1 during a download, makes play a no-op, so repeated taps
        // start neither a second download nor a second player.
        if (state != 0) {
            Log.i(TAG, "Player is doing something.");
            return;
        }
        // A non-null path means the cache file already exists. Otherwise downloadRunnable goes to
        // RequestExecutor, and playback starts only if the download succeeds.
        String path = new MediaCache().getCachedPath(activity, audioUrl);
        if (path != null) {
            playFile(path);
        } else {
            RequestExecutor.getInstance().execute(downloadRunnable);
        }
    }

    private void playFile(final String filePath) {
        checkMainThread();

        // Error 1 means focus was refused, before any player was created.
        if (!requestAudioFocus()) {
            if (listener != null) {
                listener.onError(1);
            }
            return;
        }

        final File file = new File(filePath);
        if (!file.exists()) {
            if (listener != null) {
                listener.onError(0);
            }
            return;
        }

        // Puts the audio manager in normal mode with the speaker on before the player is built.
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(true);

        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setOnErrorListener(errorListener);
            FileInputStream fis = new FileInputStream(file);
            mediaPlayer.setDataSource(fis.getFD());
            // prepare is synchronous, so the file is fully prepared on the main thread before
            // start. The state reaches 2 only after start returns.
            mediaPlayer.prepare();
            mediaPlayer.start();

            // Set before the callback so a listener that reads getState already sees 2.
            state = 2;
            if (listener != null) {
                listener.onStateChanged(2);
            }

            startProgressTimer();
        } catch (FileNotFoundException e) {
            // FileNotFoundException must stay ahead of its superclass IOException, or a missing
            // file would be reported as 3 instead of 0. Each branch stops the timer and releases
            // the half-built player, focus and receiver before reporting.
            e.printStackTrace();
            stopProgressTimer();
            releaseFailedPlayer();
            if (listener != null) {
                listener.onError(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
            stopProgressTimer();
            releaseFailedPlayer();
            if (listener != null) {
                listener.onError(3);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            stopProgressTimer();
            releaseFailedPlayer();
            if (listener != null) {
                listener.onError(2);
            }
        }
    }

    /**
     * Undoes what playFile acquired when state never reached 2, a case in which stop would leave
     * the player alone.
     */
    private void releaseFailedPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        audioManager.unregisterMediaButtonEventReceiver(receiverName);
        audioManager.abandonAudioFocus(audioFocusListener);
    }

    /**
     * Focus and the button receiver are always given up. Player teardown and the 0 callback happen
     * when playing or paused.
     */
    public void stop() {
        checkMainThread();

        audioManager.unregisterMediaButtonEventReceiver(receiverName);
        audioManager.abandonAudioFocus(audioFocusListener);

        // Only states 2 and 3 own a player. In 0 or 1, stop only drops focus and the receiver, and
        // no callback fires.
        if (state == 2 || state == 3) {
            stopProgressTimer();
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            state = 0;
            if (listener != null) {
                listener.onStateChanged(0);
            }
        }
    }

    public void pause() {
        checkMainThread();

        // Focus is given up on every pause, so resume has to request it again.
        audioManager.unregisterMediaButtonEventReceiver(receiverName);
        audioManager.abandonAudioFocus(audioFocusListener);
        if (state == 2) {
            stopProgressTimer();
            if (mediaPlayer != null) {
                mediaPlayer.pause();
                state = 3;
                if (listener != null) {
                    listener.onStateChanged(3);
                }
            } else {
                // A playing state with no player left is treated as idle and reported as 0.
                state = 0;
                if (listener != null) {
                    listener.onStateChanged(0);
                }
            }
        }
    }

    public void resume() {
        checkMainThread();

        // Only a paused player resumes. A refused focus request reports 1 and leaves the state at
        // 3.
        if (state == 3) {
            if (!requestAudioFocus()) {
                if (listener != null) {
                    listener.onError(1);
                }
                return;
            }
            startProgressTimer();
            if (mediaPlayer != null) {
                mediaPlayer.start();
                state = 2;
                if (listener != null) {
                    listener.onStateChanged(2);
                }
            }
        }
    }

    public int getState() {
        return state;
    }

    // 每秒在主线程上报播放进度和时间
    final class ProgressTask extends TimerTask {
        private ProgressTask() {
        }

        @Override
        public void run() {
            // Without a listener there is nothing to report, so the tick skips posting.
            if (listener == null) {
                return;
            }
            // TimerTask.run executes on the Timer's own thread, so the player reads are posted to
            // the main thread. The state check there drops ticks that arrive after a pause or
            // stop.
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (state == 2) {
                        int currentPosition = mediaPlayer.getCurrentPosition();
                        int duration = mediaPlayer.getDuration();
                        // Example: position 30000 ms of 120000 ms gives 30000 / 120000 * 100 = 25
                        // percent. The label becomes "00:30/02:00".
                        listener.onProgressChanged((int) ((float) currentPosition / duration * 100));

                        listener.onTimeChanged(TimeFormatter.formatDuration(currentPosition / 1000) + "/" + TimeFormatter.formatDuration(duration / 1000));
                    }
                }
            });
        }
    }

    private void startProgressTimer() {
        // Cancelling first keeps a single timer alive. A cancelled Timer cannot be reused, so a
        // fresh one is made each time. Its first tick fires at once, then every 1000 ms.
        stopProgressTimer();
        if (progressTimer == null) {
            progressTimer = new Timer();
            ProgressTask task = new ProgressTask();
            progressTimer.schedule(task, 0, 1000);
        }
    }

    private void stopProgressTimer() {
        if (progressTimer != null) {
            // Nulling the field after cancel lets startProgressTimer create a new Timer.
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    public void seekTo(int p) {
        int duration = mediaPlayer.getDuration();
        // p is a percentage of the duration. p = 50 on a 180000 ms track seeks to 90000 ms and
        // shows "01:30/03:00". Multiplying before dividing keeps the integer result exact to the
        // millisecond.
        int position = p * duration / 100;
        mediaPlayer.seekTo(position);
        listener.onTimeChanged(TimeFormatter.formatDuration(position / 1000) + "/" + TimeFormatter.formatDuration(duration / 1000));
    }

    private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Position and duration are read here because stop releases mediaPlayer and sets it to
            // null.
            stopProgressTimer();
            int currentPosition = mediaPlayer.getCurrentPosition();
            int duration = mediaPlayer.getDuration();
            stop();
            // 100 is sent only when the last position fell short of the duration. VoicePlayerView
            // treats 100 as the end of playback.
            if (listener != null && currentPosition < duration) {
                listener.onProgressChanged(100);
            }
            if (listener != null) {
                // Shows the final position alone, such as "02:00", without the "/duration" part
                // used while playing.
                listener.onTimeChanged(TimeFormatter.formatDuration(currentPosition / 1000));
            }
        }
    };

    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // The listener receives MediaPlayer's extra code, not the what code. Returning true
            // marks the error handled, so MediaPlayer does not follow it with a completion
            // callback.
            if (listener != null) {
                listener.onError(extra);
            }
            stopProgressTimer();
            stop();
            return true;
        }
    };

    public void postToMain(Runnable task) {
        mainHandler.post(task);
    }

    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager
            .OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // A transient loss only pauses. A permanent loss goes through stop, which releases the
            // player and abandons focus.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                // Focus is kept so that the listener still receives the later gain.
                if (state == 2 && mediaPlayer != null) {
                    stopProgressTimer();
                    mediaPlayer.pause();
                    state = 3;
                    if (listener != null) {
                        listener.onStateChanged(3);
                    }
                }
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                stop();
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                // Keep playing at the current volume
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                // Resume only a paused playback
                if (state == 3) {
                    // resume repeats the focus request and restarts both the timer and the player.
                    resume();
                }
            }
        }
    };

    /**
     * Streams the URL into output in 10 KB chunks and reports each chunk's cumulative percentage
     * to onDownloadProgress. Returns true only after the whole stream is written. On any failure
     * it reports through onDownloadFailed and posts a reset to state 0, and the caller deletes the
     * file.
     */
    private boolean downloadFile(final File output, String path) {
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            // Set to 1 before any network work, so play rejects calls for as long as the download
            // runs.
            state = 1;
            URL url = new URL(path);
            URLConnection conn = url.openConnection();
            conn.getHeaderField("Content-Disposition");
            conn.setReadTimeout(10 * 1000);
            conn.setConnectTimeout(10 * 1000);
            inputStream = conn.getInputStream();

            outputStream = new FileOutputStream(output);
            byte[] b = new byte[1024 * 10];
            int r;
            int progress = 0;
            // Held as a float so the percentage uses float division. Example: 5120 of 20480 bytes
            // gives 25.
            float totalSize = conn.getContentLength();
            while ((r = inputStream.read(b)) != -1) {
                outputStream.write(b, 0, r);
                progress += r;
                if (listener != null) {
                    int p = (int) ((float) progress / totalSize * 100);
                    boolean result = listener.onDownloadProgress(p);
                    // A false answer aborts through a RuntimeException, which the branch below
                    // reports as 0. Once the progress reaches 100, the answer is ignored.
                    if (!result && p != 100) {
                        throw new RuntimeException("Break the download progress.");
                    }
                }
            }
            // On success the streams are closed here before returning.
            outputStream.close();
            inputStream.close();
            state = 0;
            return true;
        } catch (final IOException e) {
            // IOException, which includes a malformed URL, reports 1. The RuntimeException branch
            // also catches the listener abort and reports 0.
            e.printStackTrace();
            if (listener != null) {
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDownloadFailed(1);
                    }
                });
            }
        } catch (final RuntimeException e) {
            e.printStackTrace();
            if (listener != null) {
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDownloadFailed(0);
                    }
                });
            }
        }
        // Reached only after a caught exception, because the success path has already closed both
        // streams and returned.
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Posted so that onStateChanged(0) is delivered on the main thread, where the view updates
        // its widgets.
        postToMain(new Runnable() {
            @Override
            public void run() {
                state = 0;
                if (listener != null) {
                    listener.onStateChanged(0);
                }
            }
        });
        return false;
    }

    /**
     * On success, playFile is posted to the main looper because it throws on any other thread. On
     * failure, the partial or empty file is deleted so getCachedPath does not later report it as
     * cached.
     */
    private final Runnable downloadRunnable = new Runnable() {
        @Override
        public void run() {
            MediaCache mediaCache = new MediaCache();
            final File file = mediaCache.createCacheFile(activity, audioUrl);
            if (downloadFile(file, audioUrl)) {
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        playFile(file.getPath());
                    }
                });
            } else {
                file.delete();
            }
        }
    };

    /**
     * Both methods resolve a URL to the same file: a wts/media folder on external storage when it
     * is mounted, otherwise a media folder under the app's external files dir, named by
     * StringUtils.toFileName. createCacheFile does not create the folder. It relies on
     * getCachedPath having done so, which play always calls first.
     */
    public static final class MediaCache {

        /**
         * 创建缓存文件
         */
        public File createCacheFile(Context context, String path) {
            File folder;
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                folder = new File(Environment.getExternalStorageDirectory(), "/wts/media");
            } else {
                folder = new File(context.getExternalFilesDir(null), "/media");
            }
            File file = new File(folder, StringUtils.toFileName(path));
            // An existing file is returned untouched. A createNewFile failure is only printed, and
            // the File object is still returned.
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return file;
        }

        /**
         * 获取 cache 文件的路径，不存在时返回 null
         */
        public String getCachedPath(Context context, String path) {
            File folder;
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                folder = new File(Environment.getExternalStorageDirectory(), "/wts/media");
            } else {
                folder = new File(context.getExternalFilesDir(null), "/media");
            }
            // Creates the folder as a side effect, which createCacheFile depends on.
            if (!folder.exists()) {
                folder.mkdirs();
            }
            File file = new File(folder, StringUtils.toFileName(path));
            return file.exists() ? file.getPath() : null;
        }

    }

    /**
     * onDownloadProgress is called directly from downloadFile, not posted. The other callbacks
     * that the download path sends are posted to the main looper.
     */
    public interface PlayerListener {

        /**
         * 下载进度回调
         *
         * @param progress 0~100。
         * @return If return false, that will stop the download task.
         */
        boolean onDownloadProgress(int progress);

        /**
         * 下载失败
         *
         * @param errorType 1 when reading failed, 0 when the download was stopped.
         */
        void onDownloadFailed(int errorType);

        /**
         * Percent of the duration played, from 0 to 100.
         */
        void onProgressChanged(int progress);

        /**
         * "mm:ss/mm:ss" while playing or seeking, and a single time on completion.
         */
        void onTimeChanged(String time);

        /**
         * @param errorType 0 file missing, 1 no audio focus, 2 playback could not start,
         *                  3 data source failed, or the extra code of a MediaPlayer error.
         */
        void onError(int errorType);

        /**
         * @param state 0 idle, 2 playing, 3 paused.
         */
        void onStateChanged(int state);
    }

}
