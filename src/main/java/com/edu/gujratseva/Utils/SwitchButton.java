package com.edu.gujratseva.Utils;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

// A small on/off switch: a rounded track (green when on, grey when off) with a white thumb.
// A click flips the state first, so the click listener already sees the new isChecked().
public class SwitchButton extends View implements Checkable {

    private static final int COLOR_ON = 0xFF4CAF50;
    private static final int COLOR_OFF = 0xFFBDBDBD;
    private static final int COLOR_THUMB = 0xFFFFFFFF;

    private boolean checked;
    // 0 = thumb at the left (off), 1 = thumb at the right (on)
    private float thumbPosition;
    private ValueAnimator animator;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private final float density;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        setClickable(true);
    }

    @Override
    public boolean performClick() {
        toggle();
        return super.performClick();
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    // Sets the state and slides the thumb over.
    @Override
    public void setChecked(boolean checked) {
        if (this.checked == checked)
            return;
        this.checked = checked;
        cancelAnimation();
        animator = ValueAnimator.ofFloat(thumbPosition, checked ? 1f : 0f);
        animator.setDuration(150);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                thumbPosition = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    // Sets the state and moves the thumb at once, without animation.
    public void setCheckedImmediately(boolean checked) {
        cancelAnimation();
        this.checked = checked;
        thumbPosition = checked ? 1f : 0f;
        invalidate();
    }

    private void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelAnimation();
        thumbPosition = checked ? 1f : 0f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (48 * density) + getPaddingLeft() + getPaddingRight();
        int height = (int) (28 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0)
            return;

        // keep a 12:7 track centred in the available space
        float trackHeight = Math.min(height, width * 7f / 12f);
        float trackWidth = trackHeight * 12f / 7f;
        left += (width - trackWidth) / 2f;
        top += (height - trackHeight) / 2f;
        track.set(left, top, left + trackWidth, top + trackHeight);

        float radius = trackHeight / 2f;
        paint.setColor(blend(COLOR_OFF, COLOR_ON, thumbPosition));
        canvas.drawRoundRect(track, radius, radius, paint);

        float inset = 2 * density;
        float thumbRadius = radius - inset;
        float cx = left + radius + (trackWidth - 2 * radius) * thumbPosition;
        paint.setColor(COLOR_THUMB);
        canvas.drawCircle(cx, top + radius, thumbRadius, paint);
    }

    private static int blend(int from, int to, float t) {
        int a = (int) (((from >>> 24) & 0xFF) * (1 - t) + ((to >>> 24) & 0xFF) * t);
        int r = (int) (((from >> 16) & 0xFF) * (1 - t) + ((to >> 16) & 0xFF) * t);
        int g = (int) (((from >> 8) & 0xFF) * (1 - t) + ((to >> 8) & 0xFF) * t);
        int b = (int) ((from & 0xFF) * (1 - t) + (to & 0xFF) * t);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
