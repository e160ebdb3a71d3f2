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

/**
 * Screen-side callbacks for the guided capture flow. This is an interface without default methods,
 * so every implementer must supply every method here.
 */
public interface StepCallbacks extends BaseView {

    public void onCameraOpen();

    public void onCameraClose();

    public void onPreviewStarted();

    public void onPreviewStopped();

    public void onTakePicture();

    public void onStepStart();

    public void onStepFinish();

    void onReady();

    void showTone(int streamType, int toneType, int durationMs);

    /**
     * Takes the same type that GuideStep.getFlash returns, so a step's flash value can be passed
     * straight in.
     */
    void setFlash(Flash mode);

    void openAppSettings(FrameProcessor result);

    void onCameraEvent(Gesture event);

    void onGesture(GestureAction event);

    void applyStep(GuideStep guideStep);

    void showFinishStatus(BrokenScreenStatus status);

    void showTiltGuide(LevelBubble levelBubble, float x, float y, float angle);

    void updateLevel(LevelUpdate levelUpdate);

    void showMessage(String message);

    void onFailure(Throwable throwable);

    void updateFaceFrame(boolean hasFace, float frameWidth, float frameHeight, boolean mirrored, float rotation);

    boolean isWithinBounds(float x, float y);

    void setProgress(int progress);

    void onPictureSaved(FrameProcessor result);

    void showTitle(String title);

    void hideProgress();

    /**
     * GuideStep.fromIndex maps 0 to 5 onto steps. Any other index becomes ON_CONNECTION_STEP.
     */
    void setStepIndex(int index);

    void onStepComplete();

    void showStepNumber(int stepNumber);

    void showRetry();

    void setCountdown(int countDownValue);

    void hideRetry();

    void setTimeout(int timeout);

    void onRetry();

    void setTiltAngle(int angle);

    void setFlashMode(int mode);

    void onFinish();

    void setVisibility(int visibility);

    void startGuide();

    void stopGuide();

    void showDialog();

    void dismissDialog();

    void onBack();

    boolean isReady();

    void resetState();

    void onCancel();

    void onWrongQr();

    void onQrConfirmed();

    void onQrRead();

    void onAttach();

    void showUploadViews();

    void setGuideVisibility(int visibility);
}
