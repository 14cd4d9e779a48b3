package app.video.player;

import android.app.Activity;
import android.provider.Settings;

public class BrightnessUtil {
    /**
     * The system screen brightness, 0–255; 128 when the setting cannot be read.
     */
    public static int getBrightness(Activity activity) {
        return Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
    }
}
