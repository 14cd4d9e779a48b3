/*
 * Draws a half-transparent black circle on the smaller side, with two white pause bars or a white
 * play triangle inside, picked by showingPause. Both public show methods go through showIcon,
 * which acts only when the icon changes: it sets the flag, makes the view transparent, fades it
 * back to opaque over the last setDuration value and asks for a redraw.
 */
package com.valnevan.mac.jzpx.Widget.Video.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * The player's play/pause button: a white play triangle or two pause bars on a dark circle. A
 * change of icon fades in over the duration set.
 */
public class ENPlayView extends View {
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private boolean showingPause;
    private int duration;

    public ENPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setColor(0x80000000);
        iconPaint.setColor(Color.WHITE);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void showPlayIcon() {
        showIcon(false);
    }

    public void showPauseIcon() {
        showIcon(true);
    }

    private void showIcon(boolean pause) {
        if (showingPause != pause) {
            showingPause = pause;
            setAlpha(0f);
            animate().alpha(1f).setDuration(duration);
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = Math.min(cx, cy);
        canvas.drawCircle(cx, cy, r, circlePaint);
        // s is half the radius: with r 40, s is 20, the bars span cx-16 to cx-5 and cx+5 to cx+16,
        // and the triangle runs from cx-12 to its tip at cx+20.
        float s = r / 2;
        if (showingPause) {
            canvas.drawRect(cx - s * 0.8f, cy - s, cx - s * 0.25f, cy + s, iconPaint);
            canvas.drawRect(cx + s * 0.25f, cy - s, cx + s * 0.8f, cy + s, iconPaint);
        } else {
            path.reset();
            path.moveTo(cx - s * 0.6f, cy - s);
            path.lineTo(cx + s, cy);
            path.lineTo(cx - s * 0.6f, cy + s);
            path.close();
            canvas.drawPath(path, iconPaint);
        }
    }
}
