/*
 * Owns a Matrix used as the image matrix. resetZoom builds the fit from the drawable and view
 * sizes, pinch and double tap post-scale it around the touch point, and one-finger moves
 * post-translate it. Every change passes through applyMatrix, which pulls the image back into
 * bounds, installs the matrix and reports it to the listener.
 */
package ru.pelvaFen.ui.widgets;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView zoomed by pinch (and double tap unless disabled) and dragged through its image
 * matrix. Zoom 1 is the fit: the whole image in the view, or the image at the height given to
 * setZoomMaxHeight; zoom stays within [1, maxZoom] and the image never leaves a gap it can cover.
 */
public class TouchImageView extends AppCompatImageView {

    public interface OnMatrixChangedListener {
        void onMatrixChanged(RectF rect, Matrix matrix);
    }

    private final Matrix mMatrix = new Matrix();
    /**
     * Matrix scale at zoom 1; the matrix scale is always mBaseScale times mZoom.
     */
    private float mBaseScale = 1f;
    private float mZoom = 1f;
    private float mMaxZoom = 3f;
    /**
     * At 0 the whole image is fitted into the view; above 0 the fit uses this height, and the
     * value stays set for later resets.
     */
    private int mFitHeight;
    private boolean mDisableDoubleTap;
    private boolean mPointerUp;
    private float mLastX, mLastY;
    private OnMatrixChangedListener mListener;
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (mDisableDoubleTap) return false;
                // From zoom 2 the factor is 0.5, back to the fit; at zoom 1 it is mMaxZoom, so a
                // double tap switches between fit and full zoom.
                zoomBy((mZoom > 1f ? 1f : mMaxZoom) / mZoom, e.getX(), e.getY());
                return true;
            }
        });
    }

    public void setDisableDoubleTap(boolean disable) {
        mDisableDoubleTap = disable;
    }

    public void setMaxZoom(float maxZoom) {
        mMaxZoom = maxZoom;
    }

    /** Fits the image to the height (scale = height / image height), centred; width and crop are the caller's figures for the same fit. */
    public void setZoomMaxHeight(int height, int width, int crop) {
        mFitHeight = height;
        resetZoom();
    }

    public float getCurrentZoom() {
        return mZoom;
    }

    public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
        mListener = listener;
    }

    /** The visible part of the image in 0..1 image coordinates, or null without an image. */
    public RectF getZoomedRect() {
        Drawable d = getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) return null;
        Matrix inverse = new Matrix();
        mMatrix.invert(inverse);
        RectF r = new RectF(0, 0, getWidth(), getHeight());
        // The inverse maps the view bounds into image pixels. For a 2000-pixel-wide image showing
        // pixels 500 to 1500, the result spans 0.25 to 0.75, and parts outside the image clamp to
        // 0 or 1.
        inverse.mapRect(r);
        float w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
        return new RectF(Math.max(0f, r.left / w), Math.max(0f, r.top / h),
                Math.min(1f, r.right / w), Math.min(1f, r.bottom / h));
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetZoom();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetZoom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // One finger drags; after a finger of a pinch lifts, the next move only takes the new position
        if (action == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && !mPointerUp) {
            mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
            applyMatrix();
        }
        // Recomputed on every event, so only the first move after a pointer lift is skipped.
        mPointerUp = action == MotionEvent.ACTION_POINTER_UP;
        mLastX = event.getX();
        mLastY = event.getY();
        return true;
    }

    private void resetZoom() {
        Drawable d = getDrawable();
        // mMatrix is still null while the super constructor sets an image from attributes
        if (mMatrix == null || d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) return;
        float dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
        // For a 1080x1920 view and a 2000x1000 image, the scale is min(0.54, 1.92) = 0.54, centred
        // 690 pixels down. A fit height of 1600 for a 1200-high image gives 1.33.
        mBaseScale = mFitHeight > 0 ? mFitHeight / dh : Math.min(getWidth() / dw, getHeight() / dh);
        // A view that is not laid out yet has zero size, which would make the scale 0; 1 is used
        // until onSizeChanged resets again.
        if (mBaseScale <= 0) mBaseScale = 1f;
        mZoom = 1f;
        mMatrix.setScale(mBaseScale, mBaseScale);
        mMatrix.postTranslate((getWidth() - dw * mBaseScale) / 2f, (getHeight() - dh * mBaseScale) / 2f);
        applyMatrix();
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // The zoom is clamped to [1, mMaxZoom] and the factor is recomputed from the clamp; at
        // zoom 2.5 with a maximum of 3, a pinch factor of 1.6 becomes 1.2.
        float zoom = Math.max(1f, Math.min(mMaxZoom, mZoom * factor));
        factor = zoom / mZoom;
        mZoom = zoom;
        mMatrix.postScale(factor, factor, focusX, focusY);
        applyMatrix();
    }

    /** Keeps the image covering the view where it is large enough (centred where not), then shows and reports it. */
    private void applyMatrix() {
        RectF rect = getDisplayRect();
        if (rect != null) {
            // A correction is computed for each axis, then the rectangle is read again so the
            // listener gets the corrected one.
            mMatrix.postTranslate(fix(rect.left, rect.right, getWidth()), fix(rect.top, rect.bottom, getHeight()));
            rect = getDisplayRect();
        }
        setImageMatrix(mMatrix);
        if (mListener != null && rect != null) mListener.onMatrixChanged(rect, new Matrix(mMatrix));
    }

    private static float fix(float start, float end, int size) {
        // Content no larger than the view is centred: 600 wide at 100..700 in a 1000 view moves by
        // 100, to 200..800.
        if (end - start <= size) return (size - (end - start)) / 2f - start;
        // Larger content is shifted only to close a gap: a left edge at 50 moves back by 50, and a
        // right edge at 900 of 1000 moves right by 100.
        if (start > 0) return -start;
        if (end < size) return size - end;
        return 0;
    }

    private RectF getDisplayRect() {
        Drawable d = getDrawable();
        if (d == null) return null;
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mMatrix.mapRect(rect);
        return rect;
    }
}
