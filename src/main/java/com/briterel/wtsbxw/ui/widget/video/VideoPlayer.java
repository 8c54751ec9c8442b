/*
 * Adds position reports and seeking to LivePlayer2 by overriding onStatusChanged. Playing or
 * buffering starts progressTask, which sends the duration and position to the state listener every
 * 500 ms and posts itself again only while the status is still one of those two. A pause sends one
 * final report. Duration and position read as 0 until the player is prepared.
 */
package com.briterel.wtsbxw.ui.widget.video;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Locale;

/**
 * LivePlayer2 for a video of known length: it reports the position while playing and seeks.
 */
public class VideoPlayer extends LivePlayer2 {

    /** Told of each status change (see LivePlayer2) and, twice a second while playing, of the position. */
    public interface PlayerStateListener {
        void onPlayerStateChanged(int status);

        void updateProgress(int duration, int position);
    }

    private static final long PROGRESS_INTERVAL = 500;

    /**
     * A single instance, so removeCallbacks in onStatusChanged can stop the loop before a new one
     * starts.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            refresh();
            if (getPlayerStatus() == STATUS_PLAYING || getPlayerStatus() == STATUS_BUFFERING) {
                postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public VideoPlayer(Context context) {
        this(context, null);
    }

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The length in ms, 0 before it is known. */
    public int getDuration() {
        int status = getPlayerStatus();
        if (mediaPlayer == null || status == STATUS_IDLE || status == STATUS_PREPARING) {
            return 0;
        }
        // A negative length from the player, such as for an unknown duration, becomes 0.
        return Math.max(0, mediaPlayer.getDuration());
    }

    private int getPosition() {
        int status = getPlayerStatus();
        if (mediaPlayer == null || status == STATUS_IDLE || status == STATUS_PREPARING) {
            return 0;
        }
        return mediaPlayer.getCurrentPosition();
    }

    public void seekTo(int position) {
        int status = getPlayerStatus();
        // Seeks only in statuses 2 to 4, when the player is prepared; idle, preparing and ended
        // are ignored.
        if (mediaPlayer != null && status >= STATUS_BUFFERING && status <= STATUS_PAUSED) {
            mediaPlayer.seekTo(position);
        }
    }

    /** Reports the position now. */
    public void refresh() {
        if (stateListener != null) {
            stateListener.updateProgress(getDuration(), getPosition());
        }
    }

    /** ms as "mm:ss", or "h:mm:ss" from an hour on. */
    public String formatTime(int ms) {
        // A negative value counts as 0. Example: 3,725,000 ms is 3725 s, giving "1:02:05", and
        // 65,000 ms gives "01:05".
        int seconds = Math.max(0, ms) / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    protected void onStatusChanged(int status) {
        // Cancelling first means two loops never run at once; post makes the first report on the
        // next message, without waiting 500 ms.
        removeCallbacks(progressTask);
        if (status == STATUS_PLAYING || status == STATUS_BUFFERING) {
            post(progressTask);
        } else if (status == STATUS_PAUSED) {
            refresh();
        }
    }
}
