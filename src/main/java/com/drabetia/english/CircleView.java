package com.drabetia.english;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * The ring behind a card button: a filled or outlined circle, a progress arc drawn from startAngle
 * over the played part, and a stop square while the sound plays.
 */
public class CircleView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int stroke, stroke2, color, bg_color;
    private float start_angle, sweep;
    private boolean fill, fill2, square;

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Colours are resource ids, resolved here. w and h only set minimum sizes, and sweep is in
     * degrees.
     */
    public void init(int w, int h, int stroke, int stroke2, int colorRes, int bgColorRes, float startAngle, float sweep) {
        this.stroke = stroke;
        this.stroke2 = stroke2;
        this.color = ContextCompat.getColor(getContext(), colorRes);
        this.bg_color = ContextCompat.getColor(getContext(), bgColorRes);
        this.start_angle = startAngle;
        this.sweep = sweep;
        setMinimumWidth(w);
        setMinimumHeight(h);
        invalidate();
    }

    /** Fills the circle with the background colour instead of outlining it. */
    public void setFill(boolean fill) {
        this.fill = fill;
        invalidate();
    }

    /** Fills the progress part as a pie instead of drawing it as an arc. */
    public void setFill2(boolean fill2) {
        this.fill2 = fill2;
        invalidate();
    }

    public void setSquare(boolean square) {
        this.square = square;
        invalidate();
    }

    /** Progress from 0 to 1 of the arc. */
    public void setProgress(float progress) {
        // Clamped: 0.25 gives a 90 degree arc, 1.5 a full 360.
        sweep = 360f * Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    public void clearArc() {
        sweep = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Inset by half the thicker stroke so neither ring is clipped at the edge. Example: a
        // 100x80 view with strokes 8 and 4 gives inset 4, size 72 and an oval from (14,4) to
        // (86,76).
        float inset = Math.max(stroke, stroke2) / 2f;
        float size = Math.min(getWidth(), getHeight()) - 2 * inset;
        oval.set((getWidth() - size) / 2f, (getHeight() - size) / 2f, (getWidth() + size) / 2f, (getHeight() + size) / 2f);
        paint.setColor(bg_color);
        paint.setStyle(fill ? Paint.Style.FILL : Paint.Style.STROKE);
        paint.setStrokeWidth(stroke2);
        canvas.drawOval(oval, paint);
        paint.setColor(color);
        paint.setStyle(fill2 ? Paint.Style.FILL : Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        // With fill2 the arc closes through the centre as a pie; a zero sweep draws nothing.
        if (sweep > 0) canvas.drawArc(oval, start_angle, sweep, fill2, paint);
        if (square) {
            // The stop square is a third of the circle's diameter wide and uses the progress
            // colour.
            float half = size / 6f;
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(oval.centerX() - half, oval.centerY() - half, oval.centerX() + half, oval.centerY() + half, paint);
        }
    }
}
