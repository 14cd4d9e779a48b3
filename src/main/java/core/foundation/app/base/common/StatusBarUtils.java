/*
 * Makes an activity's status bar translucent so content draws beneath it, only on KitKat (API 19)
 * and later.
 */
package core.foundation.app.base.common;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

public class StatusBarUtils {

    /**
     * 透明状态栏：内容延伸到状态栏下面（4.4以上）。
     */
    public static void setImmersive(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
