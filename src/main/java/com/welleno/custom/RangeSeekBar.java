/*
 * Lets the user pick a sub-range between two fixed numbers by dragging one of two thumbs along a
 * track. The range is held as fractions 0..1 (normalizedMin, normalizedMax). toX and toNormalized
 * map those to and from pixels inside a margin of one thumb radius. A touch first picks a thumb in
 * onTouchEvent, and moveThumb then moves it, keeps it from crossing the other, redraws and gives
 * the listener the values converted back by valueOf.
 */
package com.welleno.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal bar with two thumbs that select a range between an absolute minimum and maximum.
 * It starts fully open; dragging a thumb reports the new range to the listener.
 */
public class RangeSeekBar<T extends Number> extends View {

    /**
     * Called on every thumb move during a drag, not only when the finger lifts, with both values
     * in the type T of the constructor's bounds.
     */
    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    /**
     * Kept only so valueOf can tell which boxed type to return.
     */
    private final T absoluteMin;
    private final double min;
    private final double max;
    /** Selected range as fractions 0..1 of the bar. */
    private double normalizedMin = 0d;
    private double normalizedMax = 1d;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 12 dp and 4 dp turned into pixels by the screen density, e.g. 36 px and 12 px at density 3.
     */
    private final float thumbRadius;
    private final float lineHeight;
    /** The thumb being dragged: -1 the minimum thumb, 1 the maximum thumb, 0 none. */
    private int pressedThumb;
    private OnRangeSeekBarChangeListener<T> listener;

    /**
     * The bounds are not checked; if they are equal, valueOf gives the same value at every thumb
     * position.
     */
    public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
        super(context);
        absoluteMin = absoluteMinValue;
        min = absoluteMinValue.doubleValue();
        max = absoluteMaxValue.doubleValue();
        float density = context.getResources().getDisplayMetrics().density;
        thumbRadius = 12 * density;
        lineHeight = 4 * density;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    /**
     * With bounds 0 and 100 (Integer) and fraction 0.255, v is 25.5, which rounds to 26; Float
     * keeps 25.5, and other types fall through to Double.
     */
    @SuppressWarnings("unchecked")
    private T valueOf(double normalized) {
        double v = min + normalized * (max - min);
        if (absoluteMin instanceof Integer) {
            return (T) Integer.valueOf((int) Math.round(v));
        } else if (absoluteMin instanceof Long) {
            return (T) Long.valueOf(Math.round(v));
        } else if (absoluteMin instanceof Float) {
            return (T) Float.valueOf((float) v);
        }
        return (T) Double.valueOf(v);
    }

    /**
     * Thumb centres stay one radius inside each edge so the circles are not cut off; for a width
     * of 224 and a radius of 12, fraction 0.5 maps to 12 + 0.5 × 200 = 112.
     */
    private float toX(double normalized) {
        return (float) (thumbRadius + normalized * (getWidth() - 2 * thumbRadius));
    }

    /**
     * The inverse of toX, clamped to 0..1, so a touch past either end pins the thumb there; x = 62
     * gives (62 - 12) / 200 = 0.25. A view narrower than two radii gives 0.
     */
    private double toNormalized(float x) {
        double width = getWidth() - 2 * thumbRadius;
        return width <= 0 ? 0d : Math.min(1d, Math.max(0d, (x - thumbRadius) / width));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no width limit from the parent, 200 px is used; otherwise the view takes the full
        // size it is offered.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? 200 : MeasureSpec.getSize(widthMeasureSpec);
        // One thumb diameter plus the vertical padding. Only an AT_MOST limit shrinks it; an
        // EXACTLY height from the parent is not applied here.
        int height = (int) (thumbRadius * 2) + getPaddingTop() + getPaddingBottom();
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        paint.setColor(Color.GRAY);
        // The grey track runs between the outermost thumb centres, and the coloured part between
        // the two thumbs is drawn over it.
        canvas.drawRect(thumbRadius, cy - lineHeight / 2, getWidth() - thumbRadius, cy + lineHeight / 2, paint);
        paint.setColor(0xFF33B5E5);
        canvas.drawRect(toX(normalizedMin), cy - lineHeight / 2, toX(normalizedMax), cy + lineHeight / 2, paint);
        // The dragged thumb turns dark grey. The maximum thumb is drawn last, so it sits on top
        // when the two overlap.
        paint.setColor(pressedThumb == -1 ? Color.DKGRAY : 0xFF33B5E5);
        canvas.drawCircle(toX(normalizedMin), cy, thumbRadius, paint);
        paint.setColor(pressedThumb == 1 ? Color.DKGRAY : 0xFF33B5E5);
        canvas.drawCircle(toX(normalizedMax), cy, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets a disabled bar's touches go to its parent.
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is taken; when both sit together, the side of the touch decides.
                float dMin = Math.abs(x - toX(normalizedMin));
                float dMax = Math.abs(x - toX(normalizedMax));
                // When both thumbs sit together, say at x = 112, picking the maximum thumb for a
                // touch at 100 would leave it stuck, since it cannot go below the minimum; so a
                // touch left of them takes the minimum thumb.
                if (dMin == dMax) {
                    pressedThumb = x < toX(normalizedMin) ? -1 : 1;
                } else {
                    pressedThumb = dMin < dMax ? -1 : 1;
                }
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the gesture once the drag has
                    // begun.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // The chosen thumb jumps straight to the touch point.
                moveThumb(x);
                break;
            case MotionEvent.ACTION_MOVE:
                moveThumb(x);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The last position is applied before the press ends, then the redraw restores the
                // thumb's normal colour.
                moveThumb(x);
                pressedThumb = 0;
                invalidate();
                break;
        }
        // Returning true keeps the move and up events of this gesture coming to this view.
        return true;
    }

    private void moveThumb(float x) {
        // A move with no pressed thumb changes nothing.
        if (pressedThumb == 0) {
            return;
        }
        double n = toNormalized(x);
        if (pressedThumb < 0) {
            // The thumbs can meet but never cross, so normalizedMin ≤ normalizedMax always holds.
            normalizedMin = Math.min(n, normalizedMax);
        } else {
            normalizedMax = Math.max(n, normalizedMin);
        }
        invalidate();
        if (listener != null) {
            // Both values are sent on each move, even when only one thumb changed.
            listener.onRangeSeekBarValuesChanged(this, valueOf(normalizedMin), valueOf(normalizedMax));
        }
    }
}
