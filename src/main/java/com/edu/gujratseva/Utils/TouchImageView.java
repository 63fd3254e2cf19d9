package com.edu.gujratseva.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;

// ImageView for full-screen photos: the image is fitted and centred, a pinch zooms (1x to 4x),
// a drag pans the zoomed image and a double tap zooms in or back out. While the image can
// still pan sideways, canScrollHorizontally() tells an enclosing ViewPager to leave the drag alone.
public class TouchImageView extends ImageView {

    private static final float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 4f;
    private static final float DOUBLE_TAP_ZOOM = 2.5f;

    private final Matrix matrix = new Matrix();
    private final float[] values = new float[9];
    private float zoom = MIN_ZOOM;

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);

        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (zoom > MIN_ZOOM && !scaleDetector.isInProgress()) {
                    matrix.postTranslate(-distanceX, -distanceY);
                    fixTranslation();
                    setImageMatrix(matrix);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (zoom > MIN_ZOOM)
                    zoomBy(MIN_ZOOM / zoom, e.getX(), e.getY());
                else
                    zoomBy(DOUBLE_TAP_ZOOM / zoom, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        fitImage();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        fitImage();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            // a pinch belongs to the image, not to a pager around it
            ViewParent parent = getParent();
            if (parent != null)
                parent.requestDisallowInterceptTouchEvent(true);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        Drawable d = getDrawable();
        if (d == null || zoom <= MIN_ZOOM)
            return false;
        matrix.getValues(values);
        float transX = values[Matrix.MTRANS_X];
        float imageWidth = d.getIntrinsicWidth() * values[Matrix.MSCALE_X];
        if (imageWidth <= getWidth() + 1)
            return false;
        if (direction < 0)
            return transX < -1;
        return transX + imageWidth > getWidth() + 1;
    }

    // Scales the image to fit the view and centres it (zoom 1x).
    private void fitImage() {
        if (matrix == null)
            return; // called from the super constructor before fields are set
        Drawable d = getDrawable();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        zoom = MIN_ZOOM;
        matrix.reset();
        if (d == null || viewWidth == 0 || viewHeight == 0
                || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            setImageMatrix(matrix);
            return;
        }
        float scale = Math.min((float) viewWidth / d.getIntrinsicWidth(), (float) viewHeight / d.getIntrinsicHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate((viewWidth - d.getIntrinsicWidth() * scale) / 2f,
                (viewHeight - d.getIntrinsicHeight() * scale) / 2f);
        setImageMatrix(matrix);
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        if (getDrawable() == null)
            return;
        float newZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom * factor));
        factor = newZoom / zoom;
        zoom = newZoom;
        matrix.postScale(factor, factor, focusX, focusY);
        fixTranslation();
        setImageMatrix(matrix);
    }

    // Centres the image along an axis where it is smaller than the view,
    // otherwise keeps its edges from moving inside the view.
    private void fixTranslation() {
        Drawable d = getDrawable();
        if (d == null)
            return;
        matrix.getValues(values);
        float scale = values[Matrix.MSCALE_X];
        float transX = values[Matrix.MTRANS_X];
        float transY = values[Matrix.MTRANS_Y];
        float dx = fixAxis(transX, getWidth(), d.getIntrinsicWidth() * scale) - transX;
        float dy = fixAxis(transY, getHeight(), d.getIntrinsicHeight() * scale) - transY;
        matrix.postTranslate(dx, dy);
    }

    private static float fixAxis(float trans, float viewSize, float imageSize) {
        if (imageSize <= viewSize)
            return (viewSize - imageSize) / 2f;
        return Math.max(viewSize - imageSize, Math.min(0f, trans));
    }
}
