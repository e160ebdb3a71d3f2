package com.telnovo.partnersminiscreentester.models;

import android.graphics.RectF;

import com.telnovo.partnersminiscreentester.models.f.FrameStatus;

public class CaptureInfo {

    private RectF bounds;
    private boolean mirrored;

    public CaptureInfo(boolean withFlash, boolean useTonesAndVibrations, boolean autoPermissions, RectF bounds, FrameStatus frameStatus) {
        this.bounds = bounds;
        this.mirrored = useTonesAndVibrations;
    }

    /**
     * The flag is fixed at construction. There is no setter.
     */
    public boolean isMirrored() {
        return mirrored;
    }
}
