package app.ui.layout;

/**
 * 用于设置动画播放速度
 */

public interface AnimationSpeedSetter {

  /**
   * 设置动画速度
   * @param speed 为要设置的速度值
   */
  void setAnimationSpeed(float speed);
}
