package com.telnovo.partnersminiscreentester.camera.callbacks;

import com.otaliastudios.cameraview.j.f_2;
import com.otaliastudios.cameraview.m.c_2;
import com.otaliastudios.cameraview.n.a;
import com.otaliastudios.cameraview.n.b;
import com.telnovo.partnersminiscreentester.camera.callbacks.flow.GuideStep;
import com.telnovo.partnersminiscreentester.mvp.BaseView;
import com.telnovo.partnersminiscreentester.models.BrokenScreenStatus;
import com.telnovo.partnersminiscreentester.utilities.level.bubble.LevelBubble;
import com.telnovo.partnersminiscreentester.utilities.level.tilt.LevelUpdate;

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
    void setFlash(f_2 mode);

    void openAppSettings(c_2 result);

    void onCameraEvent(a event);

    void onGesture(b event);

    void setGuideStep(GuideStep guideStep);

    void showBrokenScreenStatus(BrokenScreenStatus status);

    void showTiltGuide(LevelBubble levelBubble, float x, float y, float angle);

    void onLevelUpdate(LevelUpdate levelUpdate);

    void showMessage(String message);

    void onFailure(Throwable throwable);

    void updateFaceFrame(boolean hasFace, float frameWidth, float frameHeight, boolean mirrored, float rotation);

    boolean isWithinBounds(float x, float y);

    void setProgress(int progress);

    void onPictureSaved(c_2 result);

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

    void onPause2();

    void onResume2();

    void onDestroy2();

    void onAttach();

    void onDetach2();
}
