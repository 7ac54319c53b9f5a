/*
 * Draws a byte waveform as connected line segments that span the view's width around its vertical
 * middle. setWaveform stores the array and requests a redraw, and onDraw rebuilds the segment
 * points from it.
 */
package com.video.appzestoreaudio.addmixer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class VisualizerView extends View {

    private byte[] waveform;
    /**
     * Holds four floats per segment: start x, start y, end x and end y.
     */
    private float[] points;
    private Rect bounds = new Rect();
    private Paint paint = new Paint();

    public VisualizerView(Context context) {
        super(context);
        initPaint();
    }

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public VisualizerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        waveform = null;
        paint.setStrokeWidth(1f);
        paint.setAntiAlias(true);
        paint.setColor(Color.rgb(0, 128, 255));
    }

    public void setWaveform(byte[] waveform) {
        this.waveform = waveform;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (waveform != null) {
            // The buffer grows only when it is too small, so a shorter waveform reuses the old
            // array; drawLines draws only this waveform's segments, not the stale tail points.
            if (points == null || points.length < waveform.length * 4) {
                points = new float[waveform.length * 4];
            }
            bounds.set(0, 0, getWidth(), getHeight());
            for (int i = 0; i < waveform.length - 1; i++) {
                // Integer math spreads the samples over length minus one gaps. For example, width
                // 300 with 4 samples puts segment ends at 0, 100, 200 and 300.
                points[i * 4] = bounds.width() * i / (waveform.length - 1);
                // Adding 128 and casting back to byte turns a sample into an offset from the
                // middle. With height 200, sample 0 lands at y 0, -128 at y 100 and -1 at y 199.
                points[i * 4 + 1] = bounds.height() / 2 +
                        ((byte) (waveform[i] + 128)) * (bounds.height() / 2) / 128;
                points[i * 4 + 2] = bounds.width() * (i + 1) / (waveform.length - 1);
                points[i * 4 + 3] = bounds.height() / 2 +
                        ((byte) (waveform[i + 1] + 128)) * (bounds.height() / 2) / 128;
            }
            // The count is in floats, four per segment. A waveform of zero or one samples gives 0
            // and draws nothing.
            canvas.drawLines(points, 0, Math.max(0, waveform.length - 1) * 4, paint);
        }
    }
}
