// Stand-in for ijkplayer's IMediaPlayer, which no registry serves: the player interface that
// IjkVideoView drives and whose OnInfoListener VideoPlayer implements. Only the members those
// callers use.
package tv.danmaku.ijk.media.player;

import android.view.SurfaceHolder;

import java.io.IOException;

public interface IMediaPlayer {
    void setDataSource(String path) throws IOException;

    void setDisplay(SurfaceHolder holder);

    void prepareAsync();

    void start();

    void pause();

    /**
     * Takes an int of milliseconds in this stub, while ijkplayer's IMediaPlayer takes a long.
     */
    void seekTo(int msec);

    boolean isPlaying();

    /**
     * Here getDuration and getCurrentPosition return int; in ijkplayer both return long.
     */
    int getDuration();

    int getCurrentPosition();

    int getVideoWidth();

    int getVideoHeight();

    void release();

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnInfoListener(OnInfoListener listener);

    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(IMediaPlayer mp, int percent);
    }
}
