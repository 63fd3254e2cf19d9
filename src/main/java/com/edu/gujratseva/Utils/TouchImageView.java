/*
 * zoom holds the current scale relative to the fitted image. On each scale event, zoom times the
 * gesture's factor is clamped to the range 1 to 4, and only the ratio is applied to the matrix
 * around the focus point. The first pinch copies the fitted image matrix and switches to MATRIX
 * scaling. Once zoom is back at 1, FIT_CENTER is restored. onTouchEvent passes every touch to the
 * detector and consumes it.
 */
package com.edu.gujratseva.Utils;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

// ImageView for full-screen photos: a pinch zooms the image (1x to 4x) around the fingers.
public class TouchImageView extends ImageView {

    private final Matrix matrix = new Matrix();
    private float zoom = 1f;
    private ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Example: with zoom 3.5 and a gesture factor of 1.5, the product 5.25 is clamped
                // to 4, so factor becomes 4/3.5 ≈ 1.143 and zoom ends at exactly 4.
                float factor = Math.max(1f, Math.min(4f, zoom * detector.getScaleFactor())) / zoom;
                if (getScaleType() != ScaleType.MATRIX) {
                    // start from the fitted image
                    matrix.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                }
                zoom *= factor;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                // Back at FIT_CENTER, the next pinch again starts from the fitted matrix, because
                // the MATRIX check above fails.
                if (zoom <= 1f) {
                    setScaleType(ScaleType.FIT_CENTER);
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Returning true claims every touch, including single-finger ones the detector ignores.
        return true;
    }
}
