package app.video.player.listener;

/**
 * Called when the player's back button is pressed in portrait.
 */
public interface BackListener {
    void onBack();
}
