package app.ui.layout;

import android.content.Context;

/**
 * 获取屏幕相关信息工具类
 */

public class DensityUtil {

  public static float density = 0;

  /**
   * dp转px
   *
   * @param dp  dp值
   * @param ctx 上下文
   */
  public static int dpToPx(float dp, Context ctx) {
    // Read once and cached. Zero means not read yet.
    if (density == 0) {
      density = ctx.getResources().getDisplayMetrics().density;
    }
    // Truncates toward zero: 1.3dp at density 2.0 gives 2px.
    return (int) (dp * density);
  }

}
