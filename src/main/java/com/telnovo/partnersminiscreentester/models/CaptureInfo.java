/*
 * Records whether a capture was in frame, along with its bounds rectangle; only the in-frame flag
 * has a getter.
 */
package com.telnovo.partnersminiscreentester.models;

import android.graphics.RectF;

import com.telnovo.partnersminiscreentester.models.f.FrameStatus;

/**
 * Describes the result of one capture step: whether it succeeded, whether a flash frame was
 * stored, whether it was the final step, and its photo files.
 */
public class CaptureInfo {

    private RectF bounds;
    private boolean inFrame;

    public CaptureInfo(boolean qrMatched, boolean inFrame, boolean autoPermissions, RectF bounds, FrameStatus frameStatus) {
        this.bounds = bounds;
        this.inFrame = inFrame;
    }

    public boolean isInFrame() {
        return inFrame;
    }
}
