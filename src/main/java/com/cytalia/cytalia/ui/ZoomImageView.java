/*
 * Keeps its own Matrix as the image matrix. fitCenter resets it to the fitted scale whenever the
 * image or size changes, and gestures then post scales and translations onto it. Pinch and double
 * tap both go through zoomTo, which scales about a focus point, and every change passes through
 * applyMatrix to re-clamp the position. The current zoom is read back from the matrix's X scale,
 * and mInitScale, the fitted scale, is the lower bound and the base of the 2x and 4x limits.
 */
package com.cytalia.cytalia.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that fits its picture centred, zooms by pinch (up to 4x the fitted size) and toggles
 * between fitted and 2x on double tap; a zoomed picture can be dragged.
 */
public class ZoomImageView extends ImageView {
    private static final float MAX_ZOOM = 4f;
    private Matrix mMatrix;
    /**
     * Scratch buffer for Matrix.getValues, reused on each getScale call.
     */
    private final float[] mValues = new float[9];
    private float mInitScale = 1f;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMatrix = new Matrix();
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                // Clamps to between the fitted scale and 4x fitted: with mInitScale 0.5, a pinch
                // that would reach 2.6 stops at 2.0.
                float target = Math.max(mInitScale, Math.min(mInitScale * MAX_ZOOM, scale * detector.getScaleFactor()));
                zoomTo(target, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The 1.01 margin counts a scale within 1% of fitted as not zoomed. At fitted 0.5,
                // a tap at 0.504 zooms to 1.0, and a tap at 0.6 returns to 0.5.
                zoomTo(getScale() > mInitScale * 1.01f ? mInitScale : mInitScale * 2, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (getScale() > mInitScale * 1.01f) {
                    // GestureDetector reports distance as previous minus current position, so it
                    // is negated to make the picture follow the finger.
                    mMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitCenter();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        fitCenter();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // At construction the width is 0 and fitCenter returns early, so the first real fit
        // happens here.
        fitCenter();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event, and returning true keeps this view receiving the rest of
        // the gesture.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // 放大后由自己处理拖动，不让ViewPager翻页
        if (getParent() != null && (event.getPointerCount() > 1 || getScale() > mInitScale * 1.01f)) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }

    private void fitCenter() {
        Drawable d = getDrawable();
        // the super constructor may set an image before mMatrix exists
        if (mMatrix == null || d == null || getWidth() == 0 || getHeight() == 0
                || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        float dw = d.getIntrinsicWidth();
        float dh = d.getIntrinsicHeight();
        // The smaller ratio makes the whole picture visible: a 1000x500 image in a 500x500 view
        // gets 0.5, centred with 125 px above and below.
        mInitScale = Math.min(getWidth() / dw, getHeight() / dh);
        mMatrix.reset();
        mMatrix.postScale(mInitScale, mInitScale);
        mMatrix.postTranslate((getWidth() - dw * mInitScale) / 2, (getHeight() - dh * mInitScale) / 2);
        setImageMatrix(mMatrix);
    }

    private float getScale() {
        mMatrix.getValues(mValues);
        return mValues[Matrix.MSCALE_X];
    }

    private void zoomTo(float target, float focusX, float focusY) {
        // Converts an absolute target into the relative factor postScale needs. Only scales and
        // translations reach the matrix, so MSCALE_X is the current scale.
        float factor = target / getScale();
        mMatrix.postScale(factor, factor, focusX, focusY);
        applyMatrix();
    }

    /** Keeps the picture centred while smaller than the view and its edges outside otherwise. */
    private void applyMatrix() {
        Drawable d = getDrawable();
        if (d == null) return;
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        // mapRect turns the intrinsic bounds into the picture's current bounds in view
        // coordinates.
        mMatrix.mapRect(rect);
        mMatrix.postTranslate(offset(rect.left, rect.right, getWidth()), offset(rect.top, rect.bottom, getHeight()));
        setImageMatrix(mMatrix);
    }

    /**
     * A picture no larger than the view is centred: start 100, end 300, size 500 gives 250 - 200 =
     * 50. A larger one is shifted so no gap shows at an edge: start 20, end 820, size 500 gives
     * -20.
     */
    private static float offset(float start, float end, int size) {
        if (end - start <= size) return size / 2f - (start + end) / 2;
        if (start > 0) return -start;
        if (end < size) return size - end;
        return 0;
    }
}
