/*
 * Custom view that draws a percentage ring. setProgress clamps its value into 0..100 and
 * invalidates, and onDraw derives all geometry from the smaller of width and height.
 * setProgressWithAnim drives setProgress through a one-second ValueAnimator. The filled arc and
 * the text share the MainButtonBackground colour, drawn over a light-gray full ring.
 */
package com.cytalia.cytalia.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.cytalia.cytalia.R;

/**
 * A ring that fills clockwise from the top with the progress (0-100), the percentage in its middle.
 */
public class CircleProgressBar extends View {
    private int mProgress;
    private Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF mOval = new RectF();

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(getResources().getColor(R.color.MainButtonBackground));
    }

    public void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    /** Fills from 0 up to progress within a second. */
    public void setProgressWithAnim(int progress) {
        // The target is clamped the same way as in setProgress, and the animation always begins at
        // 0 rather than at the current progress.
        ValueAnimator animator = ValueAnimator.ofInt(0, Math.max(0, Math.min(100, progress)));
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setProgress((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        // The stroke is a tenth of the side, and the radius is inset by half a stroke so the ring
        // stays inside the view. For a 200x300 view: size 200, stroke 20, radius 90, so the outer
        // edge reaches 100 from the centre.
        float stroke = size / 10;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = (size - stroke) / 2;
        mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        mRingPaint.setStrokeWidth(stroke);
        mRingPaint.setColor(Color.LTGRAY);
        canvas.drawOval(mOval, mRingPaint);
        mRingPaint.setColor(getResources().getColor(R.color.MainButtonBackground));
        // A start angle of -90 is the top of the circle; progress 25 sweeps 90 degrees clockwise.
        canvas.drawArc(mOval, -90, 360f * mProgress / 100, false, mRingPaint);
        mTextPaint.setTextSize(size / 4);
        // Offsetting the baseline by half of descent plus ascent centres the text vertically on
        // cy.
        canvas.drawText(mProgress + "%", cx, cy - (mTextPaint.descent() + mTextPaint.ascent()) / 2, mTextPaint);
    }
}
