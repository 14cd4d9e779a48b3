/*
 * Builds a dialog holding a dark rounded box with a spinning arc, a pie progress or a custom view,
 * and an optional label below it. It is configured by chaining setters after create and then
 * shown; show fills the box only when it is still empty, so style, custom view and speed set after
 * the first show have no effect. setProgress still works after show because it redraws the pie,
 * which reads progress and maxProgress from this object. isShowing and dismiss pass straight to
 * the dialog.
 */
package com.valnevan.mac.jzpx.Utils.kprogresshud;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.layout.AnimationSpeedSetter;
import app.ui.layout.DensityUtil;
import app.ui.layout.FullscreenDialog;

/**
 * 加载提示框：深色圆角方框，内有转圈、饼状进度或自定义图标，下方是文字
 */
public class KProgressHUD {

    public enum Style {
        SPIN_INDETERMINATE, PIE_DETERMINATE
    }

    private final Context context;
    private final FullscreenDialog dialog;
    private final LinearLayout box;
    private final TextView labelView;
    private Style style = Style.SPIN_INDETERMINATE;
    private View customView;
    /**
     * Whole turns per second, passed to SpinView when it is built in show.
     */
    private int animationSpeed = 1;
    private int maxProgress = 100;
    private int progress;
    /**
     * Stays null unless show built a pie; setProgress checks it before redrawing.
     */
    private PieView pieView;

    private KProgressHUD(Context context) {
        this.context = context;
        dialog = new FullscreenDialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the rounded box visible.
        dialog.window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        GradientDrawable background = new GradientDrawable();
        // Black with alpha 0xCC, 204 out of 255.
        background.setColor(0xCC000000);
        background.setCornerRadius(DensityUtil.dpToPx(10, context));
        int padding = DensityUtil.dpToPx(16, context);
        box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setBackground(background);
        box.setPadding(padding, padding, padding, padding);
        // The box is at least 100 dp square, even with a short label.
        box.setMinimumWidth(DensityUtil.dpToPx(100, context));
        box.setMinimumHeight(DensityUtil.dpToPx(100, context));

        labelView = new TextView(context);
        labelView.setTextColor(Color.WHITE);
        labelView.setGravity(Gravity.CENTER);
        // Hidden until setLabel gives non-null text.
        labelView.setVisibility(View.GONE);
        dialog.setContentView(box);
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    public KProgressHUD setStyle(Style style) {
        this.style = style;
        return this;
    }

    public KProgressHUD setLabel(String label) {
        labelView.setText(label);
        // Null hides the label again; an empty string keeps it visible.
        labelView.setVisibility(label == null ? View.GONE : View.VISIBLE);
        return this;
    }

    /**
     * 转圈速度的倍数，1 为每秒一圈
     */
    public KProgressHUD setAnimationSpeed(int scale) {
        this.animationSpeed = scale;
        return this;
    }

    public KProgressHUD setDimAmount(float dimAmount) {
        // The dim amount only takes effect together with FLAG_DIM_BEHIND, which is added after it.
        WindowManager.LayoutParams params = dialog.window.getAttributes();
        params.dimAmount = dimAmount;
        dialog.window.setAttributes(params);
        dialog.window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        return this;
    }

    public KProgressHUD setCancellable(boolean cancellable) {
        dialog.setCancelable(cancellable);
        return this;
    }

    /**
     * 设置后代替转圈或进度显示
     */
    public KProgressHUD setCustomView(View view) {
        this.customView = view;
        return this;
    }

    public KProgressHUD setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        return this;
    }

    /**
     * 仅 PIE_DETERMINATE 样式可见，显示后也可调用
     */
    public KProgressHUD setProgress(int progress) {
        // Stored even before show; the pie reads it on every draw.
        this.progress = progress;
        if (pieView != null) {
            pieView.invalidate();
        }
        return this;
    }

    public KProgressHUD show() {
        // Only the first show builds the contents; later shows reuse them.
        if (box.getChildCount() == 0) {
            View indicator;
            // The indicator, custom view included, is forced to 40 dp square.
            int size = DensityUtil.dpToPx(40, context);
            if (customView != null) {
                indicator = customView;
            } else if (style == Style.PIE_DETERMINATE) {
                // Kept so setProgress can redraw it.
                pieView = new PieView(context);
                indicator = pieView;
            } else {
                SpinView spinView = new SpinView(context);
                spinView.setAnimationSpeed(animationSpeed);
                indicator = spinView;
            }
            box.addView(indicator, new LinearLayout.LayoutParams(size, size));
            LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // An 8 dp gap separates the label from the indicator.
            labelParams.topMargin = DensityUtil.dpToPx(8, context);
            box.addView(labelView, labelParams);
        }
        dialog.show();
        return this;
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * 转圈：一段白色圆弧，匀速旋转
     */
    private static class SpinView extends View implements AnimationSpeedSetter {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF oval = new RectF();
        private long duration = 1000;

        SpinView(Context context) {
            super(context);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(DensityUtil.dpToPx(3, context));
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setColor(Color.WHITE);
        }

        @Override
        public void setAnimationSpeed(float speed) {
            // One turn takes 1000 / speed ms, so speed 2 gives 500 ms; speed 0 turns into
            // Long.MAX_VALUE and the arc barely moves.
            duration = (long) (1000 / speed);
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            // Rotates about the view's center and starts again each time the view is attached.
            RotateAnimation rotate = new RotateAnimation(0, 360,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(duration);
            rotate.setRepeatCount(Animation.INFINITE);
            rotate.setInterpolator(new LinearInterpolator());
            startAnimation(rotate);
        }

        @Override
        protected void onDetachedFromWindow() {
            // Stops the endless rotation when the view leaves the window.
            clearAnimation();
            super.onDetachedFromWindow();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Insetting by the stroke width keeps the stroke inside the view's bounds.
            float inset = paint.getStrokeWidth();
            oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
            // The 90 degree gap in the arc is what makes the rotation visible.
            canvas.drawArc(oval, 0, 270, false, paint);
        }
    }

    /**
     * 饼状进度：白色圆圈，按 progress / maxProgress 填充扇形
     */
    private class PieView extends View {
        /**
         * An inner class, not static, so onDraw can read progress and maxProgress.
         */
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF oval = new RectF();

        PieView(Context context) {
            super(context);
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(DensityUtil.dpToPx(2, context));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float inset = paint.getStrokeWidth();
            oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawOval(oval, paint);
            paint.setStyle(Paint.Style.FILL);
            // Sweeps clockwise from the top by 360 * progress / maxProgress degrees; 25 of 100
            // fills 90 degrees.
            canvas.drawArc(oval, -90, 360f * progress / maxProgress, true, paint);
        }
    }
}
