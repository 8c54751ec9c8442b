/*
 * Plays a video URL with MediaPlayer into a Surface made from a TextureView. The texture, a
 * thumbnail and a control panel are stacked as full-size children. setUrl builds a new player
 * whose callbacks drive one status value through setStatus, which tells the state listener and
 * then the subclass hook onStatusChanged. The Surface and the player are created separately, and
 * whichever comes second attaches them: setUrl uses an existing surface, and
 * onSurfaceTextureAvailable hands a new surface to an existing player. A tap toggles the panel,
 * and showing it schedules a hide after three seconds.
 */
package com.briterel.wtsbxw.ui.widget.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A MediaPlayer on a TextureView, with a thumbnail shown until the first frame and a control
 * panel that a tap shows and that hides itself again.
 * <p>
 * Status: 0 idle, 1 preparing, 2 buffering, 3 playing, 4 paused, 5 completed or failed.
 */
public class LivePlayer2 extends FrameLayout implements TextureView.SurfaceTextureListener {

    /** Told when the control panel is shown (VISIBLE) or hidden (GONE). */
    public interface PanelVisibilityListener {
        void onPanelVisibilityChanged(int visibility);
    }

    public static final int STATUS_IDLE = 0;
    public static final int STATUS_PREPARING = 1;
    public static final int STATUS_BUFFERING = 2;
    public static final int STATUS_PLAYING = 3;
    public static final int STATUS_PAUSED = 4;
    public static final int STATUS_ENDED = 5;

    /**
     * Only exposed through getPanelAnimationTime; nothing in this class animates with it.
     */
    private static final long PANEL_ANIMATION_TIME = 300;
    /**
     * How long a shown panel stays before hidePanelTask hides it.
     */
    private static final long PANEL_SHOW_TIME = 3000;

    private final TextureView textureView;
    private final ImageView thumbView;
    private final FrameLayout panelLayout;
    /**
     * A single instance, so that removeCallbacks can cancel a pending hide.
     */
    private final Runnable hidePanelTask = () -> setPanelVisibility(View.GONE);
    protected MediaPlayer mediaPlayer;
    private Surface surface;
    private int status = STATUS_IDLE;
    /**
     * Set by pause() while preparing, so the prepared callback holds the video paused instead of
     * starting it.
     */
    private boolean pauseWhenPrepared;
    protected VideoPlayer.PlayerStateListener stateListener;
    private PanelVisibilityListener panelListener;

    public LivePlayer2(Context context) {
        this(context, null);
    }

    public LivePlayer2(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        // Child order sets drawing order: the thumbnail covers the video, and the panel covers
        // both.
        addView(textureView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        thumbView = new ImageView(context);
        thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(thumbView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        panelLayout = new FrameLayout(context);
        addView(panelLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The whole view is the tap target; a tap while the panel shows hides it at once.
        setOnClickListener(v -> setPanelVisibility(panelLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
    }

    public void setOnPlayerStateChangeListener(VideoPlayer.PlayerStateListener listener) {
        this.stateListener = listener;
    }

    /** The listener of the progress panel: told when it shows or hides. */
    public void setOnProgressChangeListener(PanelVisibilityListener listener) {
        this.panelListener = listener;
    }

    public ImageView getThumbView() {
        return thumbView;
    }

    public ViewGroup getPanelLayout() {
        return panelLayout;
    }

    public View getTextureView() {
        return textureView;
    }

    public long getPanelAnimationTime() {
        return PANEL_ANIMATION_TIME;
    }

    public int getPlayerStatus() {
        return status;
    }

    /** Plays the url from its start (a new player; the old one is released). */
    public void setUrl(String url) {
        // Any previous player is released first, so the field only ever holds the current one.
        releasePlayer();
        // A pause requested during the previous url must not carry over to this one.
        pauseWhenPrepared = false;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                .build());
        // If the texture is not ready yet, onSurfaceTextureAvailable attaches the surface later.
        if (surface != null) {
            mediaPlayer.setSurface(surface);
        }
        mediaPlayer.setOnPreparedListener(mp -> {
            if (pauseWhenPrepared) {
                setStatus(STATUS_PAUSED);
            } else {
                mp.start();
                setStatus(STATUS_PLAYING);
            }
        });
        mediaPlayer.setOnInfoListener((mp, what, extra) -> {
            // Buffering start moves the status to 2. Buffering end, or the first rendered frame,
            // moves it to 3 or 4 depending on whether the player is running.
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                setStatus(STATUS_BUFFERING);
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END || what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                setStatus(mp.isPlaying() ? STATUS_PLAYING : STATUS_PAUSED);
            }
            return false;
        });
        mediaPlayer.setOnCompletionListener(mp -> setStatus(STATUS_ENDED));
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            setStatus(STATUS_ENDED);
            // Returning true marks the error handled, so MediaPlayer does not also call the
            // completion listener.
            return true;
        });
        try {
            mediaPlayer.setDataSource(getContext(), Uri.parse(url));
            mediaPlayer.prepareAsync();
            // The status becomes preparing only once prepareAsync was accepted; a bad url or data
            // source ends at status 5 instead.
            setStatus(STATUS_PREPARING);
        } catch (Exception e) {
            setStatus(STATUS_ENDED);
        }
    }

    /** Goes on from a pause. */
    public void play() {
        // Works only from a pause; in any other status, including preparing, it does nothing.
        if (mediaPlayer != null && status == STATUS_PAUSED) {
            mediaPlayer.start();
            setStatus(STATUS_PLAYING);
        }
    }

    public void pause() {
        if (mediaPlayer == null) {
            return;
        }
        // A player still preparing is not paused directly; the request is remembered for the
        // prepared callback.
        if (status == STATUS_PREPARING) {
            pauseWhenPrepared = true;
        } else if (status == STATUS_PLAYING || status == STATUS_BUFFERING) {
            mediaPlayer.pause();
            setStatus(STATUS_PAUSED);
        }
    }

    /**
     * Frees the player, cancels a pending panel hide, frees the surface and returns to idle, so
     * listeners hear status 0.
     */
    public void release() {
        releasePlayer();
        removeCallbacks(hidePanelTask);
        if (surface != null) {
            surface.release();
            surface = null;
        }
        setStatus(STATUS_IDLE);
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Listeners are told on every call, even when the status did not change, and the public
     * listener is told before the subclass hook.
     */
    protected void setStatus(int status) {
        this.status = status;
        if (stateListener != null) {
            stateListener.onPlayerStateChanged(status);
        }
        onStatusChanged(status);
    }

    /** For subclasses: the status has changed. */
    protected void onStatusChanged(int status) {
    }

    private void setPanelVisibility(int visibility) {
        removeCallbacks(hidePanelTask);
        panelLayout.setVisibility(visibility);
        if (panelListener != null) {
            panelListener.onPanelVisibilityChanged(visibility);
        }
        // Showing the panel restarts the three-second timer; hiding it leaves the timer cancelled
        // by the removeCallbacks above.
        if (visibility == View.VISIBLE) {
            postDelayed(hidePanelTask, PANEL_SHOW_TIME);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // The Surface belongs to this view and is freed in onSurfaceTextureDestroyed or release.
        surface = new Surface(surfaceTexture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (mediaPlayer != null) {
            // The player is detached first, so it stops drawing into a surface that is about to be
            // freed.
            mediaPlayer.setSurface(null);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true lets TextureView free the SurfaceTexture, since nothing here uses it any
        // more.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
