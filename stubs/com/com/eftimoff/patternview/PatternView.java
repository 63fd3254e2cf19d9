// Stand-in for the eftimoff PatternView library, written for this project: a plain 3x3 pattern
// view that records the dots a touch passes over and reports when the finger lifts.
package com.com.eftimoff.patternview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A touch-down clears the last pattern. Each down, move and up event then adds every dot not yet
 * chosen whose center lies within the hit radius, and move events also check their batched history
 * points. The pattern list and the chosen grid are filled together, and onDraw reads both. A
 * cancel only stops the trailing line: the chosen dots stay and the listener is not called.
 */
public class PatternView extends View {

    public interface OnPatternDetectedListener {
        void onPatternDetected();
    }

    /** One dot of the grid; rows and columns count from 0 to 2. */
    public static class Cell {
        private final int row;
        private final int column;

        public Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }
    }

    private static final int SIZE = 3;

    private final List<Cell> pattern = new ArrayList<Cell>();
    private final boolean[][] chosen = new boolean[SIZE][SIZE];
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint chosenPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternDetectedListener listener;
    private boolean invisible;
    private boolean drawing;
    private float touchX;
    private float touchY;

    public PatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotPaint.setColor(Color.GRAY);
        chosenPaint.setColor(Color.WHITE);
        pathPaint.setColor(Color.WHITE);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
    }

    public void setOnPatternDetectedListener(OnPatternDetectedListener listener) {
        this.listener = listener;
    }

    /** The chosen dots in the order they were touched. */
    public List<Cell> getPattern() {
        return new ArrayList<Cell>(pattern);
    }

    /** Dots numbered 1-9 row by row, in touch order: the top row left to right gives "123". */
    public String getPatternString() {
        StringBuilder sb = new StringBuilder();
        for (Cell cell : pattern) {
            sb.append(cell.getRow() * SIZE + cell.getColumn() + 1);
        }
        return sb.toString();
    }

    public void clearPattern() {
        pattern.clear();
        for (boolean[] row : chosen) {
            java.util.Arrays.fill(row, false);
        }
        drawing = false;
        invalidate();
    }

    /** Keeps recording touches but no longer shows the chosen dots or the path. */
    public void setInvisible() {
        invisible = true;
        invalidate();
    }

    // Geometry: center of cell (r,c) = ((c+0.5)*w/3, (r+0.5)*h/3); a touch within a third of the
    // smaller cell side of a center hits that dot.
    private float centerX(int column) {
        return (column + 0.5f) * getWidth() / SIZE;
    }

    private float centerY(int row) {
        return (row + 0.5f) * getHeight() / SIZE;
    }

    private float hitRadius() {
        return Math.min(getWidth(), getHeight()) / (float) SIZE / 3f;
    }

    private void addDotAt(float x, float y) {
        float radius = hitRadius();
        for (int r = 0; r < SIZE; r++) {
            for (int c = 0; c < SIZE; c++) {
                float dx = x - centerX(c);
                float dy = y - centerY(r);
                if (!chosen[r][c] && dx * dx + dy * dy <= radius * radius) {
                    chosen[r][c] = true;
                    pattern.add(new Cell(r, c));
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                clearPattern();
                drawing = true;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                addDotAt(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getHistorySize(); i++) {
                    addDotAt(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                addDotAt(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                addDotAt(event.getX(), event.getY());
                drawing = false;
                invalidate();
                if (listener != null) {
                    listener.onPatternDetected();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                drawing = false;
                break;
            default:
                return true;
        }
        touchX = event.getX();
        touchY = event.getY();
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float dotRadius = hitRadius() / 3f;
        for (int r = 0; r < SIZE; r++) {
            for (int c = 0; c < SIZE; c++) {
                boolean show = chosen[r][c] && !invisible;
                canvas.drawCircle(centerX(c), centerY(r), show ? dotRadius * 1.5f : dotRadius,
                        show ? chosenPaint : dotPaint);
            }
        }
        if (invisible || pattern.isEmpty()) {
            return;
        }
        for (int i = 1; i < pattern.size(); i++) {
            Cell from = pattern.get(i - 1);
            Cell to = pattern.get(i);
            canvas.drawLine(centerX(from.getColumn()), centerY(from.getRow()),
                    centerX(to.getColumn()), centerY(to.getRow()), pathPaint);
        }
        if (drawing) {
            Cell last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last.getColumn()), centerY(last.getRow()), touchX, touchY, pathPaint);
        }
    }
}
