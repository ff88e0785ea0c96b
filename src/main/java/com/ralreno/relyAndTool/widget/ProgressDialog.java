/*
 * Spinner view that draws a 270-degree gray arc and rotates it by animating its start angle.
 * startAnimation records the request in animating; the animator itself exists only while the view
 * is attached, started on attach and cancelled on detach, so a detached view holds no running
 * animation.
 */
package com.ralreno.relyAndTool.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * 加载框里转动的圆弧；startAnimation()后在显示期间一直转
 */
public class ProgressDialog extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private float startAngle;
    private boolean animating;
    private ValueAnimator animator;

    public ProgressDialog(Context context) {
        this(context, null);
    }

    public ProgressDialog(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.GRAY);
    }

    /**
     * 开始转动（未显示时等到显示再转）
     */
    public void startAnimation() {
        animating = true;
        if (isAttachedToWindow()) {
            startAnimator();
        }
    }

    private void startAnimator() {
        // Keeps a single animator even if startAnimation and onAttachedToWindow both reach here.
        if (animator != null) {
            return;
        }
        // One full turn per second, repeated forever at constant speed.
        animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                startAngle = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (animating) {
            startAnimator();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
            // Cleared so a later reattach builds a new animator.
            animator = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: a 100x80 view gets stroke 8 and arc bounds 8..92 by 8..72; the inset keeps the
        // stroke, drawn centred on the oval, inside the view.
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        paint.setStrokeWidth(stroke);
        arcRect.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        // A sweep of 270 degrees leaves a 90-degree gap that rotates with startAngle.
        canvas.drawArc(arcRect, startAngle, 270f, false, paint);
    }
}
