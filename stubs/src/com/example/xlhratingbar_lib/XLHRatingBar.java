/*
 * Stand-in for the XLHRatingBar library (com.example.xlhratingbar_lib), which no registry serves:
 * a row of five stars; tapping star i selects i + 1 stars and reports the count.
 */
package com.example.xlhratingbar_lib;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class XLHRatingBar extends LinearLayout {

    private static final int STAR_COUNT = 5;
    private static final int SELECTED_COLOR = 0xFFFFA000;
    private static final int UNSELECTED_COLOR = 0xFFBDBDBD;

    private int countSelected;
    private OnRatingChangeListener onRatingChangeListener;

    public XLHRatingBar(Context context) {
        this(context, null);
    }

    /**
     * Only the attributes LinearLayout itself reads take effect here; the library's own XML
     * attributes, such as the star count and selected count, are not read by this stub.
     */
    public XLHRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < STAR_COUNT; i++) {
            final int count = i + 1;
            TextView star = new TextView(context);
            star.setText("★");
            star.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
            star.setPadding(4, 0, 4, 0);
            star.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCountSelected(count);
                    if (onRatingChangeListener != null) {
                        onRatingChangeListener.onChange(count);
                    }
                }
            });
            addView(star);
        }
        setCountSelected(0);
    }

    /**
     * Shows this many stars selected, without reporting it.
     */
    public void setCountSelected(int count) {
        countSelected = Math.max(0, Math.min(count, STAR_COUNT));
        for (int i = 0; i < STAR_COUNT; i++) {
            ((TextView) getChildAt(i)).setTextColor(i < countSelected ? SELECTED_COLOR : UNSELECTED_COLOR);
        }
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        onRatingChangeListener = listener;
    }

    public interface OnRatingChangeListener {
        void onChange(int countSelected);
    }
}
