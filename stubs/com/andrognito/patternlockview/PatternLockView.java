/*
 * Stand-in for the PatternLockView library (com.andrognito.patternlockview), which no registry
 * serves: a small working replacement written for this project, with only what the app calls.
 * A 3x3 grid of dots; a finger drag joins the dots it passes and reports them to the listeners.
 */
package com.andrognito.patternlockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.andrognito.patternlockview.listener.PatternLockViewListener;

import java.util.ArrayList;
import java.util.List;

public class PatternLockView extends View {

  private static final int DOT_COUNT = 3;

  private final List<PatternLockViewListener> listeners = new ArrayList<>();
  private final List<Dot> pattern = new ArrayList<>();
  private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private float lastX, lastY;
  private boolean isDrawing;

  public PatternLockView(Context context, AttributeSet attrs) {
    super(context, attrs);
    dotPaint.setColor(Color.GRAY);
    pathPaint.setColor(Color.DKGRAY);
    pathPaint.setStyle(Paint.Style.STROKE);
    pathPaint.setStrokeCap(Paint.Cap.ROUND);
  }

  public void addPatternLockListener(PatternLockViewListener patternListener) {
    listeners.add(patternListener);
  }

  /**
   * Removes the drawn pattern and tells the listeners it was cleared.
   */
  public void clearPattern() {
    pattern.clear();
    isDrawing = false;
    invalidate();
    for (PatternLockViewListener listener : listeners) listener.onCleared();
  }

  private float cellWidth() {
    return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) DOT_COUNT;
  }

  private float cellHeight() {
    return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) DOT_COUNT;
  }

  private float centerX(Dot dot) {
    return getPaddingLeft() + (dot.getId() % DOT_COUNT + 0.5f) * cellWidth();
  }

  private float centerY(Dot dot) {
    return getPaddingTop() + (dot.getId() / DOT_COUNT + 0.5f) * cellHeight();
  }

  /**
   * Adds the dot under (x, y), if any and not already in the pattern; a point counts as on a dot
   * within a third of the smaller cell side from its centre.
   */
  private boolean addDotAt(float x, float y) {
    float radius = Math.min(cellWidth(), cellHeight()) / 3;
    int column = (int) ((x - getPaddingLeft()) / cellWidth());
    int row = (int) ((y - getPaddingTop()) / cellHeight());
    if (x < getPaddingLeft() || y < getPaddingTop() || column >= DOT_COUNT || row >= DOT_COUNT)
      return false;
    Dot dot = new Dot(row * DOT_COUNT + column);
    if (Math.hypot(x - centerX(dot), y - centerY(dot)) > radius || pattern.contains(dot))
      return false;
    pattern.add(dot);
    return true;
  }

  /**
   * Walks the segment from the last touch point to (x, y) in small steps, so dots the finger
   * passes over between two events are joined too.
   */
  private boolean addDotsAlong(float x, float y) {
    boolean added = false;
    float step = Math.min(cellWidth(), cellHeight()) / 8;
    int steps = Math.max(1, (int) Math.ceil(Math.hypot(x - lastX, y - lastY) / step));
    for (int i = 1; i <= steps; i++) {
      added |= addDotAt(lastX + (x - lastX) * i / steps, lastY + (y - lastY) * i / steps);
    }
    lastX = x;
    lastY = y;
    return added;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (!isEnabled()) return false;
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        pattern.clear();
        isDrawing = true;
        lastX = event.getX();
        lastY = event.getY();
        for (PatternLockViewListener listener : listeners) listener.onStarted();
        if (addDotAt(lastX, lastY)) notifyProgress();
        break;
      case MotionEvent.ACTION_MOVE:
        if (!isDrawing) break;
        for (int h = 0; h < event.getHistorySize(); h++) {
          if (addDotsAlong(event.getHistoricalX(h), event.getHistoricalY(h))) notifyProgress();
        }
        if (addDotsAlong(event.getX(), event.getY())) notifyProgress();
        break;
      case MotionEvent.ACTION_UP:
        if (!isDrawing) break;
        addDotsAlong(event.getX(), event.getY());
        isDrawing = false;
        if (!pattern.isEmpty()) {
          List<Dot> completed = new ArrayList<>(pattern);
          for (PatternLockViewListener listener : listeners) listener.onComplete(completed);
        }
        break;
      case MotionEvent.ACTION_CANCEL:
        clearPattern();
        break;
    }
    invalidate();
    return true;
  }

  private void notifyProgress() {
    List<Dot> progress = new ArrayList<>(pattern);
    for (PatternLockViewListener listener : listeners) listener.onProgress(progress);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    float size = Math.min(cellWidth(), cellHeight());
    pathPaint.setStrokeWidth(size / 12);
    for (int i = 1; i < pattern.size(); i++) {
      canvas.drawLine(centerX(pattern.get(i - 1)), centerY(pattern.get(i - 1)),
          centerX(pattern.get(i)), centerY(pattern.get(i)), pathPaint);
    }
    if (isDrawing && !pattern.isEmpty()) {
      Dot last = pattern.get(pattern.size() - 1);
      canvas.drawLine(centerX(last), centerY(last), lastX, lastY, pathPaint);
    }
    for (int id = 0; id < DOT_COUNT * DOT_COUNT; id++) {
      Dot dot = new Dot(id);
      dotPaint.setColor(pattern.contains(dot) ? Color.DKGRAY : Color.GRAY);
      canvas.drawCircle(centerX(dot), centerY(dot), size / (pattern.contains(dot) ? 8 : 12), dotPaint);
    }
  }

  /**
   * One dot of the grid; its id counts row by row from 0 at the top left.
   */
  public static class Dot {
    private final int id;

    Dot(int id) {
      this.id = id;
    }

    public int getId() {
      return id;
    }

    @Override
    public boolean equals(Object o) {
      return o instanceof Dot && ((Dot) o).id == id;
    }

    @Override
    public int hashCode() {
      return id;
    }
  }
}
