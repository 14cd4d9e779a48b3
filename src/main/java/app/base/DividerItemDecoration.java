/*
 * Draws a divider after each visible RecyclerView child, using the drawable from the theme's
 * listDivider attribute. getItemOffsets reserves room for it: a bottom gap in vertical lists or a
 * right gap in horizontal ones. onDraw then paints the drawable into that room, choosing one of
 * two drawing loops by orientation. Both steps use the drawable's intrinsic size, so its height or
 * width sets the gap.
 */
package app.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView的分割线
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * The array holds a single attribute, so the constructor reads the divider at index 0 of the
     * returned TypedArray.
     */
    public static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    public Drawable divider;

    //列表的方向：LinearLayoutManager.VERTICAL或LinearLayoutManager.HORIZONTAL
    public int orientation;

    /**
     * @param orientation 列表方向
     */
    public DividerItemDecoration(Context context, int orientation) {
        // 获取默认主题的属性
        TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);
        //回收TypedArray
        a.recycle();
        setOrientation(orientation);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the trailing edge is offset; for example, a 2 px high divider in a vertical list
        // gives each item a 2 px bottom gap and no other offset.
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        } else {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            drawVerticalDivider(c, parent, state);
        } else {
            drawHorizontalDivider(c, parent, state);
        }
    }

    /**
     * Used for vertical lists. Each line spans the parent's width inside its left and right
     * padding and starts below the child's bottom margin. For example, child bottom 200,
     * bottomMargin 8 and divider height 2 give bounds with top 208 and bottom 210.
     */
    public void drawHorizontalDivider(Canvas c, RecyclerView parent, RecyclerView.State state) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    /**
     * Mirrors the horizontal case for horizontal lists: each line runs the padded height of the
     * parent, just right of the child's right margin.
     */
    public void drawVerticalDivider(Canvas c, RecyclerView parent, RecyclerView.State state) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            final int right = left + divider.getIntrinsicWidth();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    /**
     * 设置线性布局的方向
     */
    public void setOrientation(int orientation) {
        if (orientation != LinearLayoutManager.HORIZONTAL &&
                orientation != LinearLayoutManager.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }
}
