/*
 * Converts a rectangle into percentages of given horizontal and vertical scales. The result is
 * computed once in the constructor, and getPercentBounds returns that same RectF on every call.
 */
package com.telnovo.partnersminiscreentester.models.f;

import android.graphics.RectF;

public class FrameBounds {
    private float scaleX, scaleY;
    private RectF source;
    private RectF percentBounds;

    public FrameBounds(float scaleX, float scaleY, RectF source) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.source = source;
        // Computed only here, so later changes to source do not reach percentBounds.
        percentBounds = computePercentBounds();
    }

    private RectF computePercentBounds() {
        RectF percentBounds = new RectF();
        percentBounds.left = toPercentX(source.left, scaleX);
        percentBounds.right = toPercentX(source.right, scaleX);
        percentBounds.top = toPercentY(source.top, scaleY);
        percentBounds.bottom = toPercentY(source.bottom, scaleY);

        return percentBounds;
    }

    public RectF getPercentBounds() {
        return percentBounds;
    }

    private float toPercentX(float value, float scaleX) {
        // For example, 90 over a scale of 360 gives 25; a zero scale yields Infinity or NaN under
        // float division.
        return (value / scaleX) * 100;
    }

    private float toPercentY(float value, float scaleY) {
        return (value / scaleY) * 100;
    }
}
