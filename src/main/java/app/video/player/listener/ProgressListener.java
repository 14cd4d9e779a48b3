package app.video.player.listener;

/**
 * Called every second while playing, with the position in seconds and the duration in ms.
 */
public interface ProgressListener {
    void onProgress(int current, int duration);
}
