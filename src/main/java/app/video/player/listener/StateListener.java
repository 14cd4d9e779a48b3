package app.video.player.listener;

/**
 * Called with the player's state: 330 idle, 331 error, 332 loading, 333 prepared, 334 playing,
 * 335 paused, 336 completed.
 */
public interface StateListener {
    void onStateChanged(int state);
}
