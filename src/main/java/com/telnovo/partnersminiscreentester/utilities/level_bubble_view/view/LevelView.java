package com.telnovo.partnersminiscreentester.utilities.level_bubble_view.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.telnovo.partnersminiscreentester.utilities.leveling.controller.LevelBubble;

/**
 * A level: a ring for the centre marker and a dot that follows the reading, in degrees.
 */
public class LevelView extends View {
    public static final String DEFAULT_SENSOR = "ACCELEROMETER";
    /**
     * A reading within this many degrees of the target lies inside the marker.
     */
    private static final float MARKER_DEGREES = 5f;
    /**
     * Degrees from the centre to the edge of the view.
     */
    private static final float RANGE_DEGREES = 30f;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float markerX, markerY;

    public LevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(4f);
        ringPaint.setColor(Color.WHITE);
        dotPaint.setColor(Color.GREEN);
    }

    public void updateMarker(LevelBubble bubble, float x, float y) {
        markerX = x;
        markerY = y;
        invalidate();
    }

    public boolean isWithinMarker(float x, float y) {
        return Math.hypot(x, y) <= MARKER_DEGREES;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float scale = radius / RANGE_DEGREES;
        float dotX = Math.max(-RANGE_DEGREES, Math.min(RANGE_DEGREES, markerX)) * scale;
        float dotY = Math.max(-RANGE_DEGREES, Math.min(RANGE_DEGREES, markerY)) * scale;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, MARKER_DEGREES * scale * 2, ringPaint);
        canvas.drawCircle(getWidth() / 2f + dotX, getHeight() / 2f + dotY, MARKER_DEGREES * scale, dotPaint);
    }
}
