package com.valnevan.mac.jzpx.Widget.Video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Plays one path through an IMediaPlayer on a SurfaceView child and reports its states to the
 * info listener: 332 loading, 333 prepared, 334 playing, 335 paused, 336 completed, -10000 when
 * the path cannot be opened. The player's own info codes (3, 701, 702, ...) and error codes are
 * passed on as they come.
 */
public class IjkVideoView extends FrameLayout {
    private final SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private IMediaPlayer mediaPlayer;
    private IMediaPlayer.OnInfoListener infoListener;
    private boolean prepared;
    // start() asked for before the player was prepared; it takes effect once prepared.
    private boolean startPending;
    private int bufferPercentage;
    // 0 fits the video inside the view keeping its shape; any other value fills the view.
    private int aspectRatio;

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceHolder = holder;
                if (mediaPlayer != null) {
                    mediaPlayer.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceHolder = null;
                if (mediaPlayer != null) {
                    mediaPlayer.setDisplay(null);
                }
            }
        });
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        infoListener = listener;
    }

    public void setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    public void setVideoPath(String path) {
        stopPlayback();
        mediaPlayer = new IjkMediaPlayer();
        mediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                prepared = true;
                requestLayout();
                report(333, 0);
                // The listener may have called pause(), which drops a pending start.
                if (startPending) {
                    start();
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                report(336, 0);
            }
        });
        mediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                // The player is unusable after an error; calls on it are dropped from here on.
                prepared = false;
                startPending = false;
                report(what, extra);
                return true;
            }
        });
        mediaPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                requestLayout();
                report(what, extra);
                return true;
            }
        });
        mediaPlayer.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(IMediaPlayer mp, int percent) {
                bufferPercentage = percent;
            }
        });
        try {
            mediaPlayer.setDataSource(path);
        } catch (Exception e) {
            // Reported later, as the player's own errors are, so that a listener set after
            // setVideoPath hears it too.
            post(new Runnable() {
                @Override
                public void run() {
                    report(-10000, 0);
                }
            });
            return;
        }
        if (surfaceHolder != null) {
            mediaPlayer.setDisplay(surfaceHolder);
        }
        report(332, 0);
        mediaPlayer.prepareAsync();
    }

    public void start() {
        if (prepared) {
            startPending = false;
            mediaPlayer.start();
            report(334, 0);
        } else {
            startPending = true;
        }
    }

    public void pause() {
        startPending = false;
        if (isPlaying()) {
            mediaPlayer.pause();
        }
        report(335, 0);
    }

    public void seekTo(int msec) {
        if (prepared) {
            mediaPlayer.seekTo(msec);
        }
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    public int getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    public int getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getBufferPercentage() {
        return bufferPercentage;
    }

    public void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        startPending = false;
        bufferPercentage = 0;
    }

    private void report(int what, int extra) {
        if (infoListener != null) {
            infoListener.onInfo(mediaPlayer, what, extra);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (aspectRatio == 0 && prepared) {
            int videoWidth = mediaPlayer.getVideoWidth();
            int videoHeight = mediaPlayer.getVideoHeight();
            if (videoWidth > 0 && videoHeight > 0) {
                // For example, a 1280x720 video in a 1080x1920 view is drawn 1080x607.
                if (videoWidth * height > width * videoHeight) {
                    height = width * videoHeight / videoWidth;
                } else {
                    width = height * videoWidth / videoHeight;
                }
            }
        }
        surfaceView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
