/*
 * Title bar drawn as a FrameLayout of three 48 dp high children: a left button with icon and text
 * at the start, a title centered across the full width, and a row of action buttons at the end.
 * The setters pass straight to those children. addAction makes a new button for each action, using
 * the action text color current at that moment and the left button's side padding. setImmersive
 * adds the status bar height as top padding.
 */
package com.valnevan.mac.jzpx.Widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.AppUtils;

/**
 * 标题栏：左边按钮（图标+文字），居中标题，右边动作按钮。
 */
public class TitleBar extends FrameLayout {
    private final TextView leftText;
    private final TextView titleText;
    private final LinearLayout actions;
    private int actionTextColor = Color.WHITE;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        int height = AppUtils.dipToPx(context, 48);
        // A quarter of the height, so 12 dp of side padding in a 48 dp bar.
        int padding = height / 4;

        leftText = new TextView(context);
        leftText.setGravity(Gravity.CENTER_VERTICAL);
        leftText.setPadding(padding, 0, padding, 0);
        addView(leftText, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height, Gravity.START));

        titleText = new TextView(context);
        titleText.setGravity(Gravity.CENTER);
        titleText.setTextSize(18);
        // Centered on the whole bar, not between the side buttons, so long text can run under
        // them.
        addView(titleText, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height, Gravity.CENTER_HORIZONTAL));

        actions = new LinearLayout(context);
        addView(actions, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height, Gravity.END));
    }

    public void setTitle(CharSequence title) {
        titleText.setText(title);
    }

    public void setTitleColor(int color) {
        titleText.setTextColor(color);
    }

    public void setLeftImageResource(int resId) {
        // A resId of 0 removes the icon.
        leftText.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    public void setLeftText(CharSequence text) {
        leftText.setText(text);
    }

    public void setLeftTextColor(int color) {
        leftText.setTextColor(color);
    }

    public void setLeftTextSize(float size) {
        leftText.setTextSize(size);
    }

    public void setLeftClickListener(View.OnClickListener listener) {
        leftText.setOnClickListener(listener);
    }

    /**
     * 沉浸式：状态栏在标题栏之上时，把状态栏高度加为顶部留白。
     */
    public void setImmersive(boolean immersive) {
        int top = immersive ? AppUtils.getStatusBarHeight(getContext()) : 0;
        // Other padding is kept; false resets the top to 0.
        setPadding(getPaddingLeft(), top, getPaddingRight(), getPaddingBottom());
    }

    /**
     * 用于之后添加的动作按钮。
     */
    public void setActionTextColor(int color) {
        // Buttons already added keep their color.
        actionTextColor = color;
    }

    public void addAction(final ImageTextAction action) {
        final TextView view = new TextView(getContext());
        // Actions use the same side padding as the left button.
        int padding = leftText.getPaddingLeft();
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setPadding(padding, 0, padding, 0);
        view.setText(action.text);
        view.setTextColor(actionTextColor);
        // The icon goes left of the text; drawableId 0 leaves it out.
        view.setCompoundDrawablesWithIntrinsicBounds(action.drawableId, 0, 0, 0);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action.performAction(v);
            }
        });
        // Full height makes the whole 48 dp row tappable for each action.
        actions.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 图标加文字的动作按钮，点击时调用performAction。
     */
    public abstract static class ImageTextAction {
        /**
         * Private, but readable by TitleBar because the class is nested in it.
         */
        private final int drawableId;
        private final String text;

        public ImageTextAction(int drawableId, String text) {
            this.drawableId = drawableId;
            this.text = text;
        }

        public abstract void performAction(View view);
    }
}
