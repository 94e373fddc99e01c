/*
 * Keeps all image placement in one Matrix. fitImage resets it to a centred fit at zoom 1, zoomBy
 * scales it around a focus point within 1 to mMaxZoom, drags translate it, and clampTranslation
 * runs after every change. getImageRect reads the matrix back to find where the image lies;
 * canScrollHorizontally and the thumbnail hand-over both rely on it. Sizes come from the laid-out
 * view, falling back before layout to the display size given to setDisplaySize. The image is
 * refitted on every new bitmap, on every resize and on init.
 */
package com.garnolin.android.widgets.viewpager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * The lightbox's image view: the image is fitted into the view and can be zoomed by pinching (or
 * a double tap) up to the maximum zoom, and panned while zoomed, never past its edges. Touches
 * arrive through dispatchOnTouch from the pager layout, which asks getDragDx and
 * canScrollHorizontally to decide whether a horizontal drag pans the image or turns the page, and
 * turns panning off with ignoreDragEvents when the page takes it. A single tap clicks the view.
 */
public class TouchImageView extends ImageView {

    /**
     * Told the bitmap the view gets from a load: the loaded bitmap, or null when the load failed.
     */
    public interface SetBitmapListener {
        void onSetBitmap(Bitmap bm);
    }

    private final Matrix mMatrix = new Matrix();
    private final float[] mMatrixValues = new float[9];
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;
    private SetBitmapListener mBitmapListener;

    /** The current zoom: 1 is the image fitted into the view. */
    private float mZoom = 1f;
    /**
     * Upper zoom bound; once set through setMaxZoom it is never below 1.
     */
    private float mMaxZoom = 2f;
    private boolean mIgnoreDragEvents;
    private boolean mIsThumbnail;
    private float mLastTouchX;
    private float mLastTouchY;
    /**
     * Whether mLastTouchX and mLastTouchY belong to the current one-finger stroke. It is false
     * after a pointer lifts, so the next move only records a position instead of jumping.
     */
    private boolean mHasLastTouch;
    /**
     * Fallback view size, used while the view's width or height is still 0.
     */
    private int mDisplayWidth;
    private int mDisplayHeight;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Resets the view for a new image: no zoom, no pan, no placeholder.
     */
    public void init(Context context) {
        // ImageView applies setImageMatrix only with the MATRIX scale type.
        setScaleType(ScaleType.MATRIX);
        mZoom = 1f;
        mIsThumbnail = false;
        mIgnoreDragEvents = false;
        mHasLastTouch = false;
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap zooms all the way in at the tap, or back out to fit.
                float target = mZoom > 1f ? 1f : mMaxZoom;
                zoomBy(target / mZoom, e.getX(), e.getY());
                return true;
            }
        });
        fitImage();
    }

    /**
     * Sets the size to fit the image into until the view has been laid out.
     */
    public void setDisplaySize(DisplayMetrics displayMetrics) {
        mDisplayWidth = displayMetrics.widthPixels;
        mDisplayHeight = displayMetrics.heightPixels;
        fitImage();
    }

    /**
     * Sets how far the image can be zoomed in, as a multiple of its fitted size (1 for no zoom).
     */
    public void setMaxZoom(float maxZoom) {
        // Values below 1 are raised to 1, and a current zoom above the new maximum is scaled down
        // around the view centre.
        mMaxZoom = Math.max(1f, maxZoom);
        if (mZoom > mMaxZoom) {
            zoomBy(mMaxZoom / mZoom, getViewWidth() / 2f, getViewHeight() / 2f);
        }
    }

    /**
     * Marks the bitmap now shown as a lower resolution placeholder: the bitmap that replaces it
     * keeps the current zoom and pan.
     */
    public void setIsThumbnail(boolean isThumbnail) {
        mIsThumbnail = isThumbnail;
    }

    public void setBitmapListener(SetBitmapListener listener) {
        mBitmapListener = listener;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // The zoom and pan are carried over only when a thumbnail is being replaced by a non-null
        // bitmap.
        boolean keepView = mIsThumbnail && bm != null;
        float zoom = mZoom;
        float centerX = 0.5f;
        float centerY = 0.5f;
        RectF rect = getImageRect();
        if (keepView && rect != null && rect.width() > 0 && rect.height() > 0) {
            // The point of the image at the view's centre, as a fraction of the image.
            centerX = (getViewWidth() / 2f - rect.left) / rect.width();
            centerY = (getViewHeight() / 2f - rect.top) / rect.height();
        }
        super.setImageBitmap(bm);
        // A null bitmap keeps the thumbnail flag, so a later real bitmap still inherits the zoom
        // and pan.
        if (bm != null) {
            mIsThumbnail = false;
        }
        // The new bitmap may have a different pixel size, so it is refitted first and then zoomed
        // back to the old zoom around the view centre.
        fitImage();
        if (keepView && zoom > 1f) {
            zoomBy(zoom, getViewWidth() / 2f, getViewHeight() / 2f);
            RectF newRect = getImageRect();
            if (newRect != null) {
                // Shifts the new image so the same fraction of it, for example 0.7 across, sits at
                // the view centre again, then clamps it to the edges.
                mMatrix.postTranslate(getViewWidth() / 2f - (newRect.left + centerX * newRect.width()),
                        getViewHeight() / 2f - (newRect.top + centerY * newRect.height()));
                clampTranslation();
                setImageMatrix(mMatrix);
            }
        }
        if (bm != null && mBitmapListener != null) {
            mBitmapListener.onSetBitmap(bm);
        }
    }

    /**
     * Reports that loading the image failed: the bitmap listener is told there is no bitmap.
     */
    public void onBitmapLoadFailed() {
        if (mBitmapListener != null) {
            mBitmapListener.onSetBitmap(null);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A size change refits the image and discards any zoom and pan.
        fitImage();
    }

    /**
     * @return the horizontal distance a one-finger drag moved since the last event passed to
     * dispatchOnTouch, or null when the event is no such drag
     */
    public Float getDragDx(MotionEvent event) {
        // Without a baseline, as right after a second finger lifted, there is no distance to
        // report.
        if (event.getActionMasked() != MotionEvent.ACTION_MOVE || event.getPointerCount() != 1 || !mHasLastTouch) {
            return null;
        }
        // The result depends on call order: before dispatchOnTouch handles the same event it is
        // the step since the previous event, and after it the result is 0.
        return event.getX() - mLastTouchX;
    }

    /**
     * Turns panning by drags off (true) or on; pinch zoom works either way.
     */
    public void ignoreDragEvents(boolean ignore) {
        mIgnoreDragEvents = ignore;
    }

    /**
     * @return whether a pinch zoom is under way
     */
    public boolean isZooming() {
        return mScaleDetector != null && mScaleDetector.isInProgress();
    }

    /**
     * Handles a touch event on the image: pinch zoom, double-tap zoom, tap and, unless drags are
     * ignored, panning.
     */
    public boolean dispatchOnTouch(View view, MotionEvent event) {
        // Both detectors see every event, even while panning is ignored, so pinches and taps keep
        // working.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastTouchX = event.getX();
                mLastTouchY = event.getY();
                mHasLastTouch = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Panning needs one finger, no pinch in progress, drags not ignored and a zoom
                // above 1; at zoom 1 the whole image is already in view.
                if (event.getPointerCount() == 1 && mHasLastTouch && !mScaleDetector.isInProgress()
                        && !mIgnoreDragEvents && mZoom > 1f) {
                    mMatrix.postTranslate(event.getX() - mLastTouchX, event.getY() - mLastTouchY);
                    clampTranslation();
                    setImageMatrix(mMatrix);
                }
                // The baseline is updated even when nothing pans, so a drag that starts panning
                // later does not jump by the movement made before.
                mLastTouchX = event.getX();
                mLastTouchY = event.getY();
                // A move with more than one finger drops the baseline until a one-finger move sets
                // it again.
                mHasLastTouch = event.getPointerCount() == 1;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left determines the next drag distance from scratch.
                mHasLastTouch = false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mHasLastTouch = false;
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * The image can be panned in a direction (negative: towards its left part, positive: towards
     * its right part) only while zoomed and not at that edge.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        RectF rect = getImageRect();
        if (rect == null || mZoom <= 1f) {
            return false;
        }
        if (direction < 0) {
            // Half a pixel of slack absorbs float rounding, so an image flush with the edge counts
            // as being at that edge.
            return rect.left < -0.5f;
        } else if (direction > 0) {
            return rect.right > getViewWidth() + 0.5f;
        }
        return false;
    }

    private int getViewWidth() {
        // getWidth is 0 before layout, so the display width is used instead.
        return getWidth() > 0 ? getWidth() : mDisplayWidth;
    }

    private int getViewHeight() {
        return getHeight() > 0 ? getHeight() : mDisplayHeight;
    }

    /**
     * Fits the whole image into the view, centred, at zoom 1.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        int viewWidth = getViewWidth();
        int viewHeight = getViewHeight();
        mMatrix.reset();
        mZoom = 1f;
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
                || viewWidth <= 0 || viewHeight <= 0) {
            setImageMatrix(mMatrix);
            return;
        }
        // The smaller ratio fits both sides: a 4000x3000 image in a 1000x1000 view gets a scale of
        // 0.25, is drawn 1000x750 and is moved down 125.
        float scale = Math.min(viewWidth / (float) drawable.getIntrinsicWidth(),
                viewHeight / (float) drawable.getIntrinsicHeight());
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate((viewWidth - drawable.getIntrinsicWidth() * scale) / 2f,
                (viewHeight - drawable.getIntrinsicHeight() * scale) / 2f);
        setImageMatrix(mMatrix);
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        if (getDrawable() == null) {
            return;
        }
        // The requested zoom is clamped to 1 to mMaxZoom and only the remaining factor is applied:
        // at zoom 1.5 with a maximum of 2, a factor of 2 is applied as 1.333.
        float newZoom = Math.max(1f, Math.min(mMaxZoom, mZoom * factor));
        float applied = newZoom / mZoom;
        // Nothing changes when the zoom is already at the bound.
        if (applied == 1f) {
            return;
        }
        mZoom = newZoom;
        mMatrix.postScale(applied, applied, focusX, focusY);
        clampTranslation();
        setImageMatrix(mMatrix);
    }

    /**
     * Keeps the image covering the view where it is larger than the view, and centred where it is
     * smaller.
     */
    private void clampTranslation() {
        RectF rect = getImageRect();
        if (rect == null) {
            return;
        }
        int viewWidth = getViewWidth();
        int viewHeight = getViewHeight();
        float dx = 0f;
        float dy = 0f;
        // On each axis, an image smaller than the view is centred and a larger one has any gap
        // closed at its near or far edge. For example, an image 2000 wide with its left at 100 in
        // a 1000-wide view shifts by -100.
        if (rect.width() <= viewWidth) {
            dx = (viewWidth - rect.width()) / 2f - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < viewWidth) {
            dx = viewWidth - rect.right;
        }
        if (rect.height() <= viewHeight) {
            dy = (viewHeight - rect.height()) / 2f - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < viewHeight) {
            dy = viewHeight - rect.bottom;
        }
        mMatrix.postTranslate(dx, dy);
    }

    /**
     * @return where the image is drawn in the view, or null without an image
     */
    private RectF getImageRect() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return null;
        }
        // Only scale and translation are ever set on this matrix, so its scale and translate
        // entries fully determine the rect.
        mMatrix.getValues(mMatrixValues);
        float scaleX = mMatrixValues[Matrix.MSCALE_X];
        float scaleY = mMatrixValues[Matrix.MSCALE_Y];
        float left = mMatrixValues[Matrix.MTRANS_X];
        float top = mMatrixValues[Matrix.MTRANS_Y];
        return new RectF(left, top, left + drawable.getIntrinsicWidth() * scaleX,
                top + drawable.getIntrinsicHeight() * scaleY);
    }
}
