package com.video.appzestoreaudio.addmixer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * A bar with two thumbs that selects a range between a fixed minimum and maximum. Values are
 * reported as whole numbers (every caller makes a RangeSeekBar&lt;Integer&gt;); the left value
 * never passes the right one and both stay within min..max.
 */
public class RangeSeekBar<T extends Number> extends View {

    /**
     * Receives the selected pair after a thumb has been dragged.
     */
    public interface OnRangeChangeListener<T> {
        void onRangeChanged(RangeSeekBar<?> bar, T min, T max);
    }

    /**
     * Which thumb a drag moves; with NO_THUMB, moves are ignored until the next ACTION_DOWN picks
     * one.
     */
    private static final int NO_THUMB = 0;
    private static final int MIN_THUMB = 1;
    private static final int MAX_THUMB = 2;

    private final double absoluteMinValue;
    private final double absoluteMaxValue;

    private double selectedMinValue;
    private double selectedMaxValue;
    private int pressedThumb = NO_THUMB;

    private final float density;
    private final float thumbRadius;
    private final float barHeight;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    private OnRangeChangeListener<T> listener;

    public RangeSeekBar(T absoluteMin, T absoluteMax, Context context) {
        super(context);
        this.absoluteMinValue = absoluteMin.doubleValue();
        this.absoluteMaxValue = absoluteMax.doubleValue();
        // The selection starts as the whole range.
        this.selectedMinValue = absoluteMinValue;
        this.selectedMaxValue = absoluteMaxValue;
        density = context.getResources().getDisplayMetrics().density;
        // 12 dp and 4 dp; at density 2 the thumb radius is 24 px and the bar 8 px high.
        thumbRadius = 12 * density;
        barHeight = 4 * density;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeChangeListener<T> listener) {
        this.listener = listener;
    }

    public T getSelectedMinValue() {
        return toValue(selectedMinValue);
    }

    public T getSelectedMaxValue() {
        return toValue(selectedMaxValue);
    }

    /**
     * Moves the left thumb without notifying the listener; the value is kept within min and the
     * right thumb.
     */
    public void setSelectedMinValue(T value) {
        // A value past the right thumb stops there: with the right thumb at 3000, setting 3500
        // gives 3000.
        selectedMinValue = clamp(value.doubleValue(), absoluteMinValue, selectedMaxValue);
        invalidate();
    }

    /**
     * Moves the right thumb without notifying the listener; the value is kept within the left
     * thumb and max.
     */
    public void setSelectedMaxValue(T value) {
        selectedMaxValue = clamp(value.doubleValue(), selectedMinValue, absoluteMaxValue);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 200 dp only when the width is left open; AT_MOST and EXACTLY both take the given size.
        int width = (int) (200 * density);
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }
        // A thumb plus 4 dp above and below; at density 2 that is 48 + 16 = 64 px.
        int height = (int) (2 * thumbRadius + 8 * density);
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;

        // The whole bar.
        rect.set(thumbRadius, centerY - barHeight / 2, getWidth() - thumbRadius, centerY + barHeight / 2);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.GRAY);
        canvas.drawRect(rect, paint);

        // The selected part between the thumbs.
        float minX = valueToScreen(selectedMinValue);
        float maxX = valueToScreen(selectedMaxValue);
        // Only left and right change; top and bottom stay the bar's from above.
        rect.left = minX;
        rect.right = maxX;
        paint.setColor(Color.rgb(0, 128, 255));
        canvas.drawRect(rect, paint);

        drawThumb(canvas, minX, centerY, pressedThumb == MIN_THUMB);
        drawThumb(canvas, maxX, centerY, pressedThumb == MAX_THUMB);
    }

    private void drawThumb(Canvas canvas, float x, float y, boolean pressed) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(pressed ? Color.rgb(255, 160, 0) : Color.WHITE);
        canvas.drawCircle(x, y, thumbRadius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
        paint.setColor(Color.DKGRAY);
        // The ring sits one density inside the radius, so its 2-dp stroke ends exactly at the
        // filled circle's edge.
        canvas.drawCircle(x, y, thumbRadius - density, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // nearerThumb always returns one of the two thumbs, so every press grabs one.
                pressedThumb = nearerThumb(event.getX());
                setPressed(true);
                ViewParent parent = getParent();
                if (parent != null) {
                    // Keeps a scrolling parent from taking the drag over as a scroll.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                trackTouch(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
                // The last position is applied before the thumb is released, since trackTouch
                // ignores NO_THUMB.
                trackTouch(event.getX());
                pressedThumb = NO_THUMB;
                setPressed(false);
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag keeps the position reached so far and reports nothing more.
                pressedThumb = NO_THUMB;
                setPressed(false);
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * When both thumbs sit on the same spot, a touch left of them takes the left thumb and any
     * other touch the right one, so the pair can always be pulled apart.
     */
    private int nearerThumb(float x) {
        float minDistance = Math.abs(x - valueToScreen(selectedMinValue));
        float maxDistance = Math.abs(x - valueToScreen(selectedMaxValue));
        if (minDistance < maxDistance) {
            return MIN_THUMB;
        }
        if (maxDistance < minDistance) {
            return MAX_THUMB;
        }
        return x < valueToScreen(selectedMinValue) ? MIN_THUMB : MAX_THUMB;
    }

    private void trackTouch(float x) {
        if (pressedThumb == NO_THUMB) {
            return;
        }
        double oldMin = selectedMinValue;
        double oldMax = selectedMaxValue;
        // Rounded to a whole number first, so the stored value matches what the listener gets and
        // a move within the same number is no change.
        double value = toValue(screenToValue(x)).doubleValue();
        if (pressedThumb == MIN_THUMB) {
            selectedMinValue = clamp(value, absoluteMinValue, selectedMaxValue);
        } else {
            selectedMaxValue = clamp(value, selectedMinValue, absoluteMaxValue);
        }
        invalidate();
        // Only a real change notifies, so dragging a thumb against the other one repeats nothing.
        if (listener != null && (oldMin != selectedMinValue || oldMax != selectedMaxValue)) {
            listener.onRangeChanged(this, getSelectedMinValue(), getSelectedMaxValue());
        }
    }

    private float valueToScreen(double value) {
        double range = absoluteMaxValue - absoluteMinValue;
        // A range of zero width puts every value at the left end instead of dividing by zero.
        double normalized = range == 0 ? 0 : (value - absoluteMinValue) / range;
        // Example: 1250 in 0..4000 on 400 usable pixels lands at 12 + 125 = 137.
        return (float) (thumbRadius + normalized * (getWidth() - 2 * thumbRadius));
    }

    private double screenToValue(float x) {
        float usable = getWidth() - 2 * thumbRadius;
        // Touches outside the bar land on min or max. Example: width 424 and radius 12 leave 400
        // usable; x 212 gives 0.5, the middle of the range.
        double normalized = usable <= 0 ? 0 : clamp((x - thumbRadius) / usable, 0, 1);
        return absoluteMinValue + normalized * (absoluteMaxValue - absoluteMinValue);
    }

    private static double clamp(double value, double low, double high) {
        return Math.max(low, Math.min(high, value));
    }

    /**
     * Converts a double back to the bar's whole-number type, rounded.
     */
    @SuppressWarnings("unchecked")
    private T toValue(double value) {
        return (T) Integer.valueOf((int) Math.round(value));
    }
}
