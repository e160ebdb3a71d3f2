package com.telnovo.partnersminiscreentester.models;

import com.otaliastudios.cameraview.controls.Flash;

import java.io.File;
import java.util.List;

public class CaptureResult {

    /**
     * Null until setPhotos is called, because the constructor leaves it unset, so callers of
     * getPhotos must handle null.
     */
    private List<File> photos;
    private boolean success;
    private boolean flashFrameStored;
    private boolean finalStep;

    public CaptureResult(boolean success, boolean flashFrameStored, Flash flashMode, boolean finalStep) {

        this.success = success;
        this.flashFrameStored = flashFrameStored;
        this.finalStep = finalStep;
    }

    public List<File> getPhotos() {
        return photos;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isFlashFrameStored() {
        return flashFrameStored;
    }

    public boolean isFinalStep() {
        return finalStep;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show through
     * getPhotos.
     */
    public void setPhotos(List<File> photos) {
        this.photos = photos;
    }
}
