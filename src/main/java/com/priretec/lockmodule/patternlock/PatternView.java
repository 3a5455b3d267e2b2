/*
 * Draws a 3x3 grid of dots and turns a finger drag into an ordered list of cells. Touch events go
 * through hit, which maps a point to a cell, and then add, which records each new cell in both the
 * pattern list and the selected grid and sends the listener a copy. Lifting the finger sends the
 * whole list to onPatternDrawn. A new touch-down first calls clearPattern, which resets the list,
 * the grid and the display mode and sends onReset, then restarts the optional PatternAuthView
 * timer. onDraw reads the same list and grid, so every change ends in invalidate.
 */
package com.priretec.lockmodule.patternlock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.priretec.lockmodule.view.PatternAuthView;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 점을 이어 그리는 패턴 입력 뷰. 점을 지날 때마다 onPatternFeedback, 손을 떼면 onPatternDrawn 을 부른다.
 */
public class PatternView extends View {
    private static final int SIZE = 3;

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Cells in the order they were joined; the path drawn in onDraw follows this order.
     */
    private final List<PatternCell> pattern = new ArrayList<PatternCell>();
    /**
     * Mirrors which cells are in pattern, so add can reject a cell already joined without scanning
     * the list; clearPattern resets both together.
     */
    private final boolean[][] selected = new boolean[SIZE][SIZE];

    private int dotColor = Color.GRAY;
    private int circleColor = Color.BLUE;
    private int pathColor = Color.BLUE;
    private int errorColor = Color.RED;
    private DisplayMode displayMode = DisplayMode.NORMAL;
    private boolean inputEnabled = true;
    private PatternListener listener;
    private PatternAuthView patternTimer;
    /**
     * Last finger position, drawn as the loose end of the path; a touchX below 0 means no finger
     * is down and no loose end is drawn.
     */
    private float touchX = -1;
    private float touchY = -1;

    public PatternView(Context context) {
        super(context);
        init();
    }

    public PatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        this.pathPaint.setStyle(Paint.Style.STROKE);
        this.pathPaint.setStrokeCap(Paint.Cap.ROUND);
        this.pathPaint.setStrokeJoin(Paint.Join.ROUND);
        this.circlePaint.setStyle(Paint.Style.STROKE);
    }

    public void setOnPatternListener(PatternListener listener) {
        this.listener = listener;
    }

    /** 입력이 있을 때마다 대기 타이머를 다시 시작할 화면 */
    public void setPatternTimer(PatternAuthView patternTimer) {
        this.patternTimer = patternTimer;
    }

    public void setDotColor(int color) {
        this.dotColor = color;
        invalidate();
    }

    public void setCircleColor(int color) {
        this.circleColor = color;
        invalidate();
    }

    public void setPathColor(int color) {
        this.pathColor = color;
        invalidate();
    }

    public void setErrorColor(int color) {
        this.errorColor = color;
        invalidate();
    }

    public void setDisplayMode(DisplayMode mode) {
        this.displayMode = mode;
        invalidate();
    }

    public void setInputEnabled(boolean enabled) {
        this.inputEnabled = enabled;
    }

    public void clearPattern() {
        this.pattern.clear();
        for (boolean[] row : this.selected) {
            java.util.Arrays.fill(row, false);
        }
        this.displayMode = DisplayMode.NORMAL;
        // Only touchX is reset because onDraw tests touchX alone to decide whether to draw the
        // loose end.
        this.touchX = -1;
        invalidate();
        if (this.listener != null) {
            this.listener.onReset();
        }
    }

    /** 입력된 패턴 (복사본) */
    public List<PatternCell> getPattern() {
        return new ArrayList<PatternCell>(this.pattern);
    }

    /**
     * Splits a side of the given length into three equal bands and returns the middle of band
     * index. With a 300 px side, index 0 gives 50, 1 gives 150 and 2 gives 250.
     */
    private float cellCenter(int index, int length) {
        return length * (index * 2 + 1) / (2f * SIZE);
    }

    /**
     * Returns the cell whose center lies within radius of the point, or null when the point falls
     * between dots or the view has no size yet. The radius is a ninth of the shorter side, so on a
     * 300 px square it is about 33 px while centers are 100 px apart, and at most one cell can
     * match.
     */
    private PatternCell hit(float x, float y) {
        int w = getWidth();
        int h = getHeight();
        if (w <= 0 || h <= 0) {
            return null;
        }
        float radius = Math.min(w, h) / (SIZE * 3f);
        for (int row = 0; row < SIZE; row++) {
            for (int column = 0; column < SIZE; column++) {
                float dx = x - cellCenter(column, w);
                float dy = y - cellCenter(row, h);
                if (dx * dx + dy * dy <= radius * radius) {
                    return new PatternCell(row, column);
                }
            }
        }
        return null;
    }

    /**
     * Ignores null (the touch hit no dot) and cells already joined, so each cell appears at most
     * once.
     */
    private void add(PatternCell cell) {
        if (cell == null || this.selected[cell.getRow()][cell.getColumn()]) {
            return;
        }
        if (!this.pattern.isEmpty()) {
            // 건너뛴 가운데 점을 함께 잇는다
            PatternCell last = this.pattern.get(this.pattern.size() - 1);
            int dr = cell.getRow() - last.getRow();
            int dc = cell.getColumn() - last.getColumn();
            // Passes only for a straight or diagonal jump of two rows or columns across one dot.
            // Going from (0,0) to (0,2) adds (0,1) first, then (0,2). The middle is adjacent to
            // the last cell, so the recursive call goes no deeper, and it returns at once if the
            // middle was already joined.
            if (Math.abs(dr) != 1 && Math.abs(dc) != 1 && (dr % 2 == 0) && (dc % 2 == 0)) {
                add(new PatternCell(last.getRow() + dr / 2, last.getColumn() + dc / 2));
            }
        }
        // A skipped middle was added above, so it comes before this cell in the list and the
        // listener hears about it first.
        this.selected[cell.getRow()][cell.getColumn()] = true;
        this.pattern.add(cell);
        if (this.listener != null) {
            this.listener.onPatternFeedback(new ArrayList<PatternCell>(this.pattern));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while input is off lets the touch go to other handlers, and this
        // gesture's later events then stop reaching the view.
        if (!this.inputEnabled || !isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            // A new stroke discards the previous pattern (sending onReset) and restarts the timer,
            // then falls through so the touch-down point itself is hit-tested like a move.
            case MotionEvent.ACTION_DOWN:
                clearPattern();
                if (this.patternTimer != null) {
                    this.patternTimer.setTimer();
                }
                // fall through
            case MotionEvent.ACTION_MOVE:
                this.touchX = event.getX();
                this.touchY = event.getY();
                add(hit(this.touchX, this.touchY));
                invalidate();
                return true;
            // Lifting the finger drops the loose end but keeps the cells and path on screen until
            // the next touch-down; an empty stroke reports nothing.
            case MotionEvent.ACTION_UP:
                this.touchX = -1;
                invalidate();
                if (!this.pattern.isEmpty() && this.listener != null) {
                    this.listener.onPatternDrawn(new ArrayList<PatternCell>(this.pattern));
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        // All sizes scale from a ninth of the shorter side, the same radius hit uses. Dots are a
        // quarter of it and the ring around a joined dot equals it, so the ring marks exactly the
        // touch area.
        float unit = Math.min(w, h) / (SIZE * 3f);
        // WRONG mode recolors both the rings and the path with the error color; the dots keep
        // dotColor.
        int lineColor = this.displayMode == DisplayMode.WRONG ? this.errorColor : this.pathColor;
        this.dotPaint.setColor(this.dotColor);
        this.circlePaint.setColor(this.displayMode == DisplayMode.WRONG ? this.errorColor : this.circleColor);
        this.circlePaint.setStrokeWidth(unit / 8);
        this.pathPaint.setColor(lineColor);
        this.pathPaint.setStrokeWidth(unit / 4);
        for (int row = 0; row < SIZE; row++) {
            for (int column = 0; column < SIZE; column++) {
                float cx = cellCenter(column, w);
                float cy = cellCenter(row, h);
                canvas.drawCircle(cx, cy, unit / 4, this.dotPaint);
                if (this.selected[row][column]) {
                    canvas.drawCircle(cx, cy, unit, this.circlePaint);
                }
            }
        }
        // Lines join cell centers in pattern order, then run on to the finger while it is down.
        if (!this.pattern.isEmpty()) {
            Path path = new Path();
            for (int i = 0; i < this.pattern.size(); i++) {
                PatternCell cell = this.pattern.get(i);
                float cx = cellCenter(cell.getColumn(), w);
                float cy = cellCenter(cell.getRow(), h);
                if (i == 0) {
                    path.moveTo(cx, cy);
                } else {
                    path.lineTo(cx, cy);
                }
            }
            if (this.touchX >= 0) {
                path.lineTo(this.touchX, this.touchY);
            }
            canvas.drawPath(path, this.pathPaint);
        }
    }
}
