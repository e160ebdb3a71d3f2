package com.telnovo.partnersminiscreentester.models;

import com.otaliastudios.cameraview.controls.Flash;

import java.io.File;
import java.util.List;

public class CaptureResult {

    private List<File> photos;
    private boolean audioEnabled;
    private boolean flashEnabled;
    private boolean burst;

    public CaptureResult(boolean audioEnabled, boolean flashEnabled, Flash flashMode, boolean burst) {

        this.audioEnabled = audioEnabled;
        this.flashEnabled = flashEnabled;
        this.burst = burst;
    }

    /**
     * Null until setPhotos is called, so callers must handle null.
     */
    public List<File> getPhotos() {
        return photos;
    }

    public boolean isAudioEnabled() {
        return audioEnabled;
    }

    public boolean isFlashEnabled() {
        return flashEnabled;
    }

    public boolean isBurst() {
        return burst;
    }

    /**
     * Stores the list reference as passed, so later changes to that list show through getPhotos.
     */
    public void setPhotos(List<File> photos) {
        this.photos = photos;
    }
}
