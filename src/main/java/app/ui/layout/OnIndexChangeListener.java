package app.ui.layout;

/**
 * Callbacks for selecting an index and for a reset that reports how many changes occurred.
 */
public interface OnIndexChangeListener {
  /**
   * 索引被选中时的回调
   *
   * @param index 被选中的索引
   */
  void onIndexSelected(int index);

  /**
   * 索引状态复位时的回调
   *
   * @param indexChangeSum 索引改变的次数
   */
  void onIndexReset(int indexChangeSum);
}
