/*
 * Text field that puts the platform delete icon at its right edge while it holds text and clears
 * the text when that icon is tapped.
 */
package com.valnevan.mac.jzpx.Widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带删除图标的输入框：有文字时右边显示删除图标，点击图标清空文字。
 */
public class EditTextWithDel extends EditText {

    public EditTextWithDel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        Drawable[] drawables = getCompoundDrawables();
        // The left, top and bottom drawables are kept; only the right one is swapped.
        Drawable clear = text.length() > 0 ? getResources().getDrawable(android.R.drawable.ic_delete) : null;
        setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], clear, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable clear = getCompoundDrawables()[2];
        // A release within the icon's width of the right padding edge hits it; width 600, padding
        // 20 and icon 48 accept x from 532 on, and the touch is consumed.
        if (clear != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingRight() - clear.getIntrinsicWidth()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
