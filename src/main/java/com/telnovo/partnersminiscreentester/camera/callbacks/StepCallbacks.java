/*
 * Declares, on top of BaseView, the commands and notifications a camera step screen must
 * implement. These cover guide steps, QR scanning, countdown, level and tilt feedback, flash,
 * frame processors, face framing, upload progress, dialogs and visibility of its parts.
 * Implementers receive camera library types (Flash, FrameProcessor, Gesture, GestureAction)
 * directly in these signatures.
 */
package com.telnovo.partnersminiscreentester.camera.callbacks;

import com.otaliastudios.cameraview.controls.Flash;
import com.otaliastudios.cameraview.frame.FrameProcessor;
import com.otaliastudios.cameraview.gesture.Gesture;
import com.otaliastudios.cameraview.gesture.GestureAction;
import com.telnovo.partnersminiscreentester.camera.callbacks.flow.GuideStep;
import com.telnovo.partnersminiscreentester.mvp.BaseView;
import com.telnovo.partnersminiscreentester.models.BrokenScreenStatus;
import com.telnovo.partnersminiscreentester.utilities.leveling.controller.LevelBubble;
import com.telnovo.partnersminiscreentester.utilities.leveling.model.LevelUpdate;

public interface StepCallbacks extends BaseView {

    public void showConnectionLost();

    public void hideCountdown();

    public void onNoAccelerometer();

    public void startLevelCheck();

    public void stopCountdown();

    public void onNoPlayServices();

    public void onRoomConnected();

    void onQrHidden();

    /**
     * Takes both the current and the maximum value, so the implementer can derive a fraction, such
     * as 30 of 120 giving a quarter. The interface fixes no unit for interval.
     */
    void showUploadProgress(int progress, int maxProgress, int interval);

    /**
     * The interface has two flash setters: this one takes the library's Flash enum, while
     * setFlashMode takes a plain int.
     */
    void setFlash(Flash mode);

    /**
     * Counterpart of removeFrameProcessor; code that adds a processor has to keep that reference
     * to remove it later.
     */
    void addFrameProcessor(FrameProcessor result);

    void onCameraEvent(Gesture event);

    void onGesture(GestureAction event);

    /**
     * The GuideStep passed here carries the expected tilt and the flash mode for that step.
     */
    void applyStep(GuideStep guideStep);

    void showFinishStatus(BrokenScreenStatus status);

    void showTiltGuide(LevelBubble levelBubble, float x, float y, float angle);

    void updateLevel(LevelUpdate levelUpdate);

    void showMessage(String message);

    void onFailure(Throwable throwable);

    void updateFaceFrame(boolean hasFace, float frameWidth, float frameHeight, boolean mirrored, float rotation);

    /**
     * One of only two queries in this interface, with isOverlayShown. Every other member returns
     * void.
     */
    boolean isWithinBounds(float x, float y);

    void setExplanationVisibility(int visibility);

    void removeFrameProcessor(FrameProcessor result);

    void showTitle(String title);

    void hideProgress();

    void setOverlayVisibility(int visibility);

    void showProgressBar();

    void setCountdownVisibility(int visibility);

    void onUserMoved();

    void setCountdown(int countDownValue);

    void startQrScan();

    void setFrameDrawable(int drawableId);

    void onDeviceExit();

    void setTiltAngle(int angle);

    void setFlashMode(int mode);

    void onDeviceReady();

    void setVisibility(int visibility);

    void startGuide();

    void stopGuide();

    void showDialog();

    void dismissDialog();

    void focusAtCenter();

    boolean isOverlayShown();

    void startSecondScan();

    void hideProgressBar();

    void onWrongQr();

    void onQrConfirmed();

    void onQrRead();

    void onDoneMoving();

    void showUploadViews();

    void setGuideVisibility(int visibility);
}
