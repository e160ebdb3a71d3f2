/*
 * Runs the screen side of a camera-based screen test. It hosts a CameraView, a level bubble, a
 * countdown label and upload progress views, and answers StepCallbacks from a ScanPresenter that
 * decides the steps. onStart builds the level controller and, after layout, the presenter.
 * onDeviceReady then checks connectivity, opens the back camera in picture mode, attaches a
 * DelegatingCameraListener and binds the level controller to the presenter. The presenter's frame
 * listeners are added for the first and second QR scans and removed when each reports a read or a
 * confirmation. Guide steps arm a countdown that stopGuide starts once the expected QR code is
 * seen, and the result dialogs finish the host activity.
 */
package com.telnovo.partnersminiscreentester.camera.callbacks;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.controls.Flash;
import com.otaliastudios.cameraview.controls.Mode;
import com.otaliastudios.cameraview.frame.FrameProcessor;
import com.otaliastudios.cameraview.gesture.Gesture;
import com.otaliastudios.cameraview.gesture.GestureAction;
import com.telnovo.partnersminiscreentester.App;
import com.telnovo.partnersminiscreentester.R;
import com.telnovo.partnersminiscreentester.mvp.BasePresenter;
import com.telnovo.partnersminiscreentester.fragments.base.PermissionFragment;
import com.telnovo.partnersminiscreentester.activities.main_activity.MainActivity;
import com.telnovo.partnersminiscreentester.camera.callbacks.flow.DelegatingCameraListener;
import com.telnovo.partnersminiscreentester.camera.callbacks.flow.GuideStep;
import com.telnovo.partnersminiscreentester.models.BrokenScreenStatus;
import com.telnovo.partnersminiscreentester.utilities.ActivityHelper;
import com.telnovo.partnersminiscreentester.utilities.AudioHelper;
import com.telnovo.partnersminiscreentester.utilities.DialogHelper;
import com.telnovo.partnersminiscreentester.utilities.LoggingHelper;
import com.telnovo.partnersminiscreentester.utilities.FileUtils;
import com.telnovo.partnersminiscreentester.utilities.NetworkHelper;
import com.telnovo.partnersminiscreentester.utilities.FileUploadBody;
import com.telnovo.partnersminiscreentester.utilities.CountdownTimer;
import com.telnovo.partnersminiscreentester.utilities.level_bubble_view.view.LevelView;
import com.telnovo.partnersminiscreentester.utilities.leveling.controller.LevelBubble;
import com.telnovo.partnersminiscreentester.utilities.leveling.controller.LevelController;
import com.telnovo.partnersminiscreentester.utilities.leveling.model.LevelUpdate;
import com.telnovo.partnersminiscreentester.utilities.leveling.sensor.SensorType;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * Every field that holds a view is filled in initViews, so the callbacks below expect initViews to
 * have run against rootView.
 */
public class ScreenTesterFragment extends PermissionFragment implements StepCallbacks {

    /**
     * Length passed to onAsyncStart by startGuide and dismissDialog; the label shows one less than
     * each tick value.
     */
    private static final int START_COUNTDOWN = 6;
    /**
     * Minimum gap between two resetChimeTimer calls from updateFaceFrame; calls closer together
     * than this skip the re-arm check.
     */
    private static final int FRAME_ANALYSIS_INTERVAL_MS = 200;
    /**
     * A played chime is re-armed only once this many milliseconds have passed since lastChimeTime,
     * so the chime sounds at most about once every 3.5 seconds.
     */
    private static final int CHIME_REARM_DELAY_MS = 3500;

    private CameraView cameraView;
    private View blackOverlay;
    private ProgressBar progressBar;
    private ProgressBar horizontalProgressBar;
    private TextView uploadProcessText;
    private TextView percentsText;
    private View borderFrame;
    private View borderSnap;
    private TextView countDownText;
    private TextView explanationText;
    private AppCompatActivity activity;
    /**
     * Guide countdown. startCountdown and startLevelCheck replace it, and stopCountdown only stops
     * the instance held here.
     */
    private CountdownTimer countdownTimer;
    /**
     * One-second retry delay created by showTitle; releaseResources stops it if it is still
     * running.
     */
    private CountdownTimer explanationTimer;

    private LevelView levelView; //level
    private LevelController levelController;

    /**
     * Built by initPresenter, which first runs from the runnable posted in onStart and runs again
     * after a lost connection, so the methods that use it expect that runnable to have run.
     */
    private ScanPresenter presenter2;
    private ConstraintLayout topLayout;
    /**
     * Disposed in releaseResources when non-null.
     */
    private Disposable disposable = null;
    /**
     * Its listener is cleared in releaseResources.
     */
    private FileUploadBody uploadBody = new FileUploadBody();

    private MediaPlayer chimePlayer;
    private AudioManager audioManager;
    /**
     * Chime gate: playChimeOnce clears it when it plays, and resetChimeTimer sets it again after
     * CHIME_REARM_DELAY_MS.
     */
    private boolean chimeReady = true;
    private long lastChimeTime = 0L;
    /**
     * Shared throttle timestamp: stopGuide checks it against a 400 ms gap and updateFaceFrame
     * against FRAME_ANALYSIS_INTERVAL_MS, and stopGuide zeroes it at its start.
     */
    private long lastLevelUpdateTime = 0L;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_screen_tester;
    }

    /**
     * Shows the message only while the fragment is added and App.analyticsDisabled is true; in any
     * other state the message is dropped without notice.
     */
    private void showToast(final String message) {
        if (isAdded()) {
            App.getInstance();
            if (App.analyticsDisabled) {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void unbindViews() {

    }

    @Override
    protected void cleanUp() {

    }

    @Override
    protected BasePresenter createPresenter() {
        // Returns whatever presenter2 holds at call time, which is null until initPresenter has
        // run.
        return presenter2;
    }

    @Override
    protected void initViews() {
        // Kept as a field because dialogs, the chime and the runOnUiThread calls need the host
        // activity after this point.
        activity = (AppCompatActivity) getActivity();

        cameraView = rootView.findViewById(R.id.cameraView);
        blackOverlay = rootView.findViewById(R.id.blackedScreen);
        progressBar = rootView.findViewById(R.id.progressBar);
        horizontalProgressBar = rootView.findViewById(R.id.horizontalProgressPb);
        uploadProcessText = rootView.findViewById(R.id.uploadProcessTxt);

        borderFrame = rootView.findViewById(R.id.borderFrame);

        countDownText = rootView.findViewById(R.id.countDown);
        explanationText = rootView.findViewById(R.id.explanationText);
        topLayout = rootView.findViewById(R.id.topLayoutRl);

        levelView = rootView.findViewById(R.id.level);

        percentsText = rootView.findViewById(R.id.percents);
        borderSnap = rootView.findViewById(R.id.borderSnap);
    }

    @Override
    protected void loadState(Bundle savedInstanceState) {
        super.loadState(savedInstanceState);
    }

    @Override
    public void onUserMoved() {
        // Angle checking is turned off and the countdown stopped first, so no later tick or finish
        // can call presenter2.startCapture after the user has moved.
        presenter2.setAngleCheck(false);
        stopCountdown();
        LoggingHelper.d("shayhaim", "stopCounter3");
        setPreviewEnabled(false);
        setCountdownVisibility(View.GONE);
        LoggingHelper.d("shayhaim", "gone2");
        levelView.setVisibility(View.VISIBLE);
        LoggingHelper.d("shayhaim", "gone3");
        countDownText.setText("");
        setExplanationVisibility(View.VISIBLE);
        explanationText.setText(getTranslations().getBst_keep_on_flat_surface());
        setTiltAngle(8);
    }

    public void setPreviewEnabled(boolean isOn) {
    }

    @Override
    public void setVisibility(int visibility) {
        setCountdownVisibility(visibility);
        if (visibility == View.GONE) {
            LoggingHelper.d("shayhaim", "gone5");
        } else {
            LoggingHelper.d("shayhaim", "visible3");
        }
    }

    @Override
    public void showDialog() {

    }

    /**
     * Stops the countdown, shows the message, and re-dispatches the current step after one second.
     * onQrHidden calls this when the device is not still or not level, which makes it retry once a
     * second.
     */
    @Override
    public void showTitle(String message) {
        // Clearing the angle check and stopping the countdown keeps a pending tick or finish from
        // calling presenter2.startCapture while the message is on screen.
        presenter2.setAngleCheck(false);
        LoggingHelper.d("shayhaim", "stopCounter2");
        stopCountdown();
        presenter2.sendShouldReshowQr();
        countDownText.setText("");
        LoggingHelper.d("shayhaim", "gone1");
        setCountdownVisibility(View.GONE);

        explanationText.setVisibility(View.VISIBLE);
        explanationText.setText(message);

        levelView.setVisibility(View.VISIBLE);

        // Each call replaces the field with a new one-second timer whose finish asks the presenter
        // to run the current step again.
        this.explanationTimer = new CountdownTimer(1, TimeUnit.SECONDS) {
            @Override
            public void onTick(long seconds) {

            }

            @Override
            public void onFinish() {
                presenter2.dispatchCurrentStep();
            }
        };
        this.explanationTimer.start();
    }

    @Override
    public void hideProgress() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    @Override
    public void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void setOverlayVisibility(int visibility) {
        blackOverlay.setVisibility(visibility);
    }

    @Override
    public void setCountdownVisibility(int visibility) {
        countDownText.setVisibility(visibility);
    }

    @Override
    public void showUploadProgress(int progress, int maxProgress, int interval) {
        // progress goes both to the bar and to the percent label, e.g. 42 shows as "42%".
        horizontalProgressBar.setProgress(progress);
        percentsText.setText(progress + "%");

        uploadProcessText.setText(getTranslations().getBst_finish_uploading());

        // Exactly 99 switches to the finishing state: the bar and percent label are hidden and the
        // spinner is shown. Any other value, including 100, sets the uploading text again.
        if (progress == 99) {
            uploadProcessText.setText(getTranslations().getBst_finish_title());
            horizontalProgressBar.setVisibility(View.GONE);
            percentsText.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void setExplanation(String explain) {
        explanationText.setText(explain);
    }

    @Override
    public void setFrameDrawable(int drawableId) {
        // Skipped when the fragment is not added, since the drawable is resolved through
        // rootView's context.
        if (isAdded()) {
            borderFrame.setBackground(ContextCompat.getDrawable(rootView.getContext(), drawableId));
        }
    }

    @Override
    public void showFinishStatus(BrokenScreenStatus response) {

        // The snapshot folder is cleared before either dialog, so it is emptied whatever the
        // status.
        clearCacheDir();

        // Only the exact string "ok" counts as success; any other status, including a different
        // letter case, shows the failure dialog.
        if (response.getStatus().equals("ok")) {
            showResultDialog(activity, getTranslations().getBroken_screen_tester_finish_alert_title(), getTranslations().getBroken_screen_tester_finish_alert_subtitle());
        } else {
            showResultDialog(activity, getTranslations().getBroken_screen_tester_finish_fail_title(), getTranslations().getBroken_screen_tester_finish_fail_msg());
        }
    }

    @Override
    public void setCountdown(int count) {
        // The count argument is not displayed; the call only hides the level bubble.
        levelView.setVisibility(View.GONE);

    }

    @Override
    public void removeFrameProcessor(FrameProcessor cameraResult) {
        cameraView.removeFrameProcessor(cameraResult);
    }

    @Override
    public void onFailure(Throwable throwable) {

        if (throwable != null) {
            throwable.printStackTrace();
            Log.e("shayhaim", String.valueOf(throwable.getMessage()));
        }

        clearCacheDir();
        // With a null throwable the toast and log read "null" in place of a message.
        String error = throwable != null ? throwable.getMessage() : null;
        showToast("Error image: " + error);
        LoggingHelper.e("IGOR", " saveMyQrImage Error: " + error);

        // Failures end in the same non-cancelable failure dialog as a non-ok status.
        showResultDialog(activity, getTranslations().getBroken_screen_tester_finish_fail_title(), getTranslations().getBroken_screen_tester_finish_fail_msg());
    }

    @Override
    public void setExplanationVisibility(int visibility) {
        explanationText.setVisibility(visibility);
    }

    @Override
    public void onDeviceExit() {

    }

    @Override
    public void setTiltAngle(int angle) {
    }

    @Override
    public void setFlashMode(int mode) {

    }

    @Override
    protected boolean handleBackKey() {
        return false;
    }

    /**
     * Non-cancelable, so its only button, which finishes the host activity, is the way out. If the
     * activity is invalid or the fragment is detached, nothing is shown and this method does not
     * finish the activity.
     */
    public void showResultDialog(Context context, String title, String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);

        builder.setCancelable(false);

        builder.setPositiveButton(getTranslations().getBroken_screen_tester_global_done_txt(), (dialogInterface, i) -> activity.finish());

        if (ActivityHelper.isActivityValid(activity) && isAdded()) {
            AlertDialog myDialog = builder.create();
            myDialog.show();
        }
    }

    @Override
    public void applyStep(GuideStep step) {
        // Shows the steady warning, turns the flash off and requests a picture; the step argument
        // itself is not read here.
        updateErrorText();
        cameraView.setFlash(Flash.OFF);
        LoggingHelper.d("shayhaim", "visible1");
        setCountdownVisibility(View.GONE);
        updateErrorText();
        cameraView.takePicture();

        // When the level sensor is available and enabled, the presenter's step is overwritten with
        // the step the level controller reports, after the picture request.
        if (levelController.isAvailable() && levelController.isEnabled()) {
            presenter2.setCurrentStep(levelController.getStep());
        }
    }

    @Override
    public void showMessage(String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    @Override
    public void onQrHidden() {

        // Capture needs both stillness and the right angle, and no angle sample of this capture may have been off.
        boolean isOnRightAngle = presenter2.isHoldingStill() && presenter2.isOnRightAngle();
        // hasFocusLost must also be false. The focus history is reset at once, so the next capture
        // starts from an empty record.
        if (isOnRightAngle && !presenter2.hasFocusLost()) {
            this.presenter2.resetFocusHistory();

            updateErrorText();

            if (levelController.isAvailable() && levelController.isEnabled()) {
                presenter2.setCurrentStep(levelController.getStep());
            }

            LoggingHelper.d("shayhaim", "stopCounter9");
            // The countdown is stopped before takePicture so that no tick can request another
            // capture for the same shot.
            stopCountdown();
            cameraView.takePicture();
        } else {
            // Otherwise showTitle takes over, and its one-second timer leads back to this check.
            showTitle(getTranslations().getBst_take_pic_centered());
        }
    }

    private void updateErrorText() {
        explanationText.setText(getTranslations().getBst_be_steady_error());
    }

    /**
     * Maps a tap on the preview back to autofocus, but only when it is mapped to something else.
     * Does nothing once the fragment is detached or before the camera view exists.
     */
    public void restoreAutoFocus() {
        if (!isAdded() || cameraView == null)
            return;
        if (cameraView.getGestureAction(Gesture.TAP) != GestureAction.AUTO_FOCUS) {
            onGesture(GestureAction.AUTO_FOCUS);
        }
    }

    /**
     * Centre of the preview in view pixels from integer halves, e.g. a 1080 x 1921 view gives
     * (540, 960).
     */
    private Point getCenterPoint() {
        int centerX = cameraView.getWidth() / 2;
        int centerY = cameraView.getHeight() / 2;
        return new Point(centerX, centerY);
    }

    /**
     * Maps tap to no action. Together with restoreAutoFocus, this lets each countdown tick drop
     * the tap-to-focus mapping and then apply it again.
     */
    public void resetFocus() {
        if (!isAdded() || cameraView == null) {
            return;
        }
        onGesture(GestureAction.NONE);
    }

    @Override
    public void startQrScan() {
        // Attaches the presenter's first-scan frame listener; onQrRead and onRoomConnected remove
        // it.
        setExplanation(getTranslations().getBroken_screen_tester_running_0_instructions_txt());
        setTiltAngle(8);
        setExplanationVisibility(View.VISIBLE);
        cameraView.addFrameProcessor(presenter2.firstFrameListener);
    }

    @Override
    public void onDeviceReady() {
        // Connectivity is checked before anything is opened; startCapture runs only after that
        // check passes.
        checkConnectionThenStart();
    }

    @Override
    public void startGuide() {
        explanationText.setText(getTranslations().getBst_tilt_center_ball());
        showLevelView();
        // Arms the countdown; startCountdown only builds the timer, and stopGuide is what starts
        // it.
        onAsyncStart(START_COUNTDOWN);
    }

    @Override
    public void stopGuide() {
        presenter2.setPhotoValid(true);
        presenter2.setPhotoValid(true);
        // With the timestamp zeroed here, the 400 ms check in the else branch passes on every call
        // of this method, and the next updateFaceFrame call passes its 200 ms check too.
        lastLevelUpdateTime = 0L;
        if (blackOverlay.getVisibility() == View.VISIBLE) {
            blackOverlay.setVisibility(View.GONE);
        }
        if (uploadProcessText.getVisibility() == View.VISIBLE) {
            uploadProcessText.setVisibility(View.GONE);
        }
        // A timer is started once: it must exist, must not be running or finished, and the
        // presenter must see the expected QR code. A finished timer stays finished until
        // startCountdown builds a new one.
        if (presenter2.getCanSeeCorrectQr() && countdownTimer != null && !countdownTimer.isRunning() && !countdownTimer.isFinished()) {
            LoggingHelper.d("shayhaim", "countDownRx start");
            countdownTimer.start();
            // Clears label text longer than one character; a single digit is kept until the next
            // tick overwrites it.
            if (countDownText.getText().toString().length() > 1) {
                countDownText.setText("");
            }
        } else {
            long now = System.currentTimeMillis();
            if (!presenter2.isHoldingStill() && now - lastLevelUpdateTime > 400) {
                lastLevelUpdateTime = now;
                explanationText.setText(App.getInstance().getTranslations().getBst_take_pic_centered());
            }
        }
        // Called every time, but playChimeOnce plays only while chimeReady is set.
        playChimeOnce();
    }

    @Override
    public void dismissDialog() {
        // Same sequence as startGuide: reset the instruction, show the bubble and arm a new
        // countdown.
        explanationText.setText(getTranslations().getBst_tilt_center_ball());
        showLevelView();
        onAsyncStart(START_COUNTDOWN);
    }

    @Override
    public void focusAtCenter() {
        if (cameraView != null) {
            showToast("focusing");
            // The tap mapping is cleared before focusing at the centre, and restoreAutoFocus maps
            // tap back to autofocus on the next countdown tick.
            cameraView.clearGesture(Gesture.TAP);
            // getCenterPoint is evaluated twice, and each time it reads the view's current width
            // and height.
            cameraView.startAutoFocus(getCenterPoint().x, getCenterPoint().y);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resources are released after the base teardown, then the host is finished. The cast
        // needs rootView's context to be a MainActivity.
        releaseResources();
        ((MainActivity) rootView.getContext()).finish();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Text on this screen comes from the app's translations, so when none are loaded the host
        // activity is finished.
        if (App.getInstance().getTranslations() == null) {
            ((MainActivity) rootView.getContext()).finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter2.setAngleCheck(false);
        // The level controller must exist before startCapture binds it and before applyStep or
        // onQrHidden query it.
        levelController = SensorType.valueOf(LevelView.DEFAULT_SENSOR).createController(activity);
        // Deferred with post, so the presenter is built and the frame bounds are read on a later
        // pass of the UI thread. Those bounds are borderSnap's edges relative to its parent and
        // topLayout's size, which are only known after layout.
        topLayout.post(() -> {
            this.initPresenter();
            this.presenter2.handleScanResult();
            presenter2.setFrameBounds(borderSnap.getLeft(), borderSnap.getRight(), borderSnap.getTop(), borderSnap.getBottom(), topLayout.getWidth(), topLayout.getHeight());
        });
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean isOverlayShown() {
        return blackOverlay.getVisibility() == View.VISIBLE;
    }

    @Override
    public void startSecondScan() {
        // Attaches the second-scan listener; onQrConfirmed removes it and tells the presenter that
        // the secondary frames stopped.
        setExplanationVisibility(View.VISIBLE);
        setTiltAngle(0);
        cameraView.addFrameProcessor(presenter2.secondFrameListener);
    }

    @Override
    public void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onWrongQr() {
        showToast("QrCode is wrong, please scan again");
    }

    @Override
    public void onQrConfirmed() {
        // The listener is detached first, and only then is the presenter notified.
        cameraView.removeFrameProcessor(presenter2.secondFrameListener);
        this.presenter2.onSecondaryFramesStopped();
    }

    @Override
    public void onQrRead() {
        cameraView.removeFrameProcessor(presenter2.firstFrameListener);
        setExplanation(getTranslations().getBroken_screen_tester_running_1_connection_event());
    }

    @Override
    public void onDoneMoving() {
        // Once motion ends, the presenter runs whatever step is current again.
        this.presenter2.dispatchCurrentStep();
    }

    @Override
    public void showUploadViews() {
        // The countdown is stopped and the camera closed before the upload views appear, so no
        // tick or capture runs during upload; the 500 ms vibration marks the switch.
        stopCountdown();
        cameraView.close();
        vibrateDevice();
        percentsText.setVisibility(View.VISIBLE);
        horizontalProgressBar.setVisibility(View.VISIBLE);
        uploadProcessText.setVisibility(View.VISIBLE);
    }

    private void checkConnectionThenStart() {
        // The no-internet dialog appears only when both checks fail; either network alone is
        // enough to start.
        if (!NetworkHelper.isOnline() && !NetworkHelper.isMobileNetworkAvailable()) {
            showNoInternetDialog();
        } else {
            startCapture();
        }
    }

    private void ensureCountdownVisible() {
        if (countDownText.getVisibility() == View.INVISIBLE || countDownText.getVisibility() == View.GONE) {
            setCountdownVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the screen to its idle layout after a lost connection: countdown stopped, frame and
     * progress widgets hidden, level bubble shown.
     */
    private void resetViews() {
        stopCountdown();
        LoggingHelper.d("shayhaim", "gone8");
        borderFrame.setVisibility(View.GONE);
        levelView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        horizontalProgressBar.setVisibility(View.GONE);
        uploadProcessText.setVisibility(View.GONE);
    }

    /**
     * Order: stop the countdown and the explanation timer, close the camera, end the presenter
     * session, dispose the subscription, then detach the upload listener.
     */
    private void releaseResources() {
        stopCountdown();
        if (explanationTimer != null && explanationTimer.isRunning()) {
            explanationTimer.stop();
        }
        closeCamera();
        presenter2.onSessionIdle();
        presenter2.stopSession();
        presenter2.setAngleCheck(false);
        if (presenter2 != null) {
            presenter2.closeChannel();
        }
        if (disposable != null) {
            disposable.dispose();
        }
        uploadBody.setListener(null);
    }

    private void vibrateDevice() {
        // One 500 ms pulse: a VibrationEffect on Android O and later, the older duration call
        // below that.
        Vibrator v = (Vibrator) rootView.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            v.vibrate(500);
        }
    }

    private void startCapture() {
        // Exceptions in the first two steps become a toast and do not stop the later steps, so the
        // level controller is bound even if the camera failed to open.
        startConnectionStep();
        openCameraSafely();
        levelController.bind(presenter2);
    }

    private void startConnectionStep() {
        try {
            presenter2.setCurrentStep(GuideStep.ON_CONNECTION_STEP);
            cameraView.addCameraListener(new DelegatingCameraListener(presenter2));
        } catch (Exception e) {
            showToast("an Error occured please try again...");
        }
    }

    private void openCameraSafely() {
        try {
            openCamera();
        } catch (Exception e) {
            e.printStackTrace();
            showToast("an Error occured please try again...");
        }
    }

    private void openCamera() {
        openCameraInternal();
    }

    private void showLevelView() {
        if (levelView.getVisibility() == View.GONE || levelView.getVisibility() == View.INVISIBLE) {
            levelView.setVisibility(View.VISIBLE);
        }
    }

    private void showNoInternetDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getTranslations().getBroken_screen_tester_dialog_title_no_internet_txt());
        builder.setMessage(getTranslations().getBroken_screen_tester_dialog_msg_no_internet_txt());
        builder.setCancelable(false);

        // Retry runs the connection check again through DialogHelper, so the dialog can come back
        // each time the device is still offline; Cancel finishes the host activity.
        builder.setPositiveButton(getTranslations().getBroken_screen_tester_global_retry_text(), (dialog, which) -> DialogHelper.dismissDialog(activity, dialog, "screenTester", () -> checkConnectionThenStart()));
        builder.setNegativeButton(getTranslations().getBroken_screen_tester_global_cancel_text(), (dialog, which) -> DialogHelper.dismissDialog(activity, dialog, "screenTester", () -> {
            dialog.dismiss();
            activity.finish();
        }));

        // Not shown when the activity is invalid or the fragment is detached.
        if (ActivityHelper.isActivityValid(activity) && isAdded()) {
            AlertDialog myDialog = builder.create();
            myDialog.show();
        }
    }

    private void openCameraInternal() {
        try {
            // Sets up the back camera in still-picture mode with shutter sounds off, tied to the
            // host activity's lifecycle, before opening it.
            cameraView.setVisibility(View.VISIBLE);
            cameraView.setLifecycleOwner(activity);
            cameraView.setFacing(Facing.BACK);
            cameraView.setPlaySounds(false);
            cameraView.setMode(Mode.PICTURE);
            cameraView.open();
        } catch (Exception e) {
            showToast("an Error occured please try again...");
        }
    }

    private void playChimeOnce() {
        // Records the play time so resetChimeTimer can measure CHIME_REARM_DELAY_MS from it.
        if (chimeReady) {
            lastChimeTime = System.currentTimeMillis();
            chimeReady = false;
            playChime();
        }
    }

    private void playChime() {
        // A chime that is still playing is left alone. Returning before the audio mode is touched
        // keeps the saved state that its completion listener will restore.
        if (chimePlayer != null && chimePlayer.isPlaying()) {
            return;
        }
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // The current mode and speakerphone state are saved so that each exit path below restores
        // them after the chime is routed to the speaker in call mode.
        int mode = audioManager.getMode();
        boolean speakerEnabled = audioManager.isSpeakerphoneOn();
        AudioHelper.setAudioMode(audioManager, AudioManager.MODE_IN_CALL);
        AudioHelper.setSpeakerphoneEnabled(audioManager, true);

        // Any earlier player is reset and released before a new one is made.
        if (chimePlayer != null) {
            chimePlayer.reset();
            chimePlayer.release();
        }
        // Looks up the raw resource named chime by name at run time.
        int sfxId = App.getApp().getResources().getIdentifier("chime", "raw", App.getApp().getPackageName());
        if (sfxId > -1) {
            chimePlayer = AudioHelper.createMediaPlayer(sfxId);
            // If no player can be created, the saved audio state is restored and nothing plays.
            if (chimePlayer == null) {
                if (audioManager != null) {
                    AudioHelper.setAudioMode(audioManager, mode);
                    LoggingHelper.d("ringerMode", "mode: " + mode);
                    AudioHelper.setSpeakerphoneEnabled(audioManager, speakerEnabled);
                }
                return;
            }
            chimePlayer.setLooping(false);
            // When playback ends, the audio state is restored and the player is released and
            // cleared, so the early return at the top no longer applies.
            chimePlayer.setOnCompletionListener(mp -> {
                AudioHelper.setAudioMode(audioManager, mode);
                AudioHelper.setSpeakerphoneEnabled(audioManager, speakerEnabled);
                if (chimePlayer != null) {
                    chimePlayer.reset();
                    chimePlayer.release();
                    chimePlayer = null;
                }
            });
            try {
                chimePlayer.start();
            } catch (Exception e) {
                AudioHelper.setAudioMode(audioManager, mode);
                AudioHelper.setSpeakerphoneEnabled(audioManager, speakerEnabled);
                if (chimePlayer != null) {
                    chimePlayer.reset();
                    chimePlayer.release();
                    chimePlayer = null;
                }
            }
        } else {
            // The saved audio state is also restored when the resource check fails.
            AudioHelper.setAudioMode(audioManager, mode);
            AudioHelper.setSpeakerphoneEnabled(audioManager, speakerEnabled);
        }
    }

    private void closeCamera() {
        try {
            if (cameraView != null) {
                cameraView.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops a running countdown, then re-arms the chime only after at least 3500 ms. Example: with
     * a chime at t=0, a call at t=3000 leaves it disarmed, while a call at t=3600 re-arms it and
     * moves lastChimeTime to 3600.
     */
    private void resetChimeTimer() {
        if (countdownTimer != null && countdownTimer.isRunning()) {
            LoggingHelper.d("shayhaim", "stopCounter6");
            countdownTimer.stop();
        }
        long now = System.currentTimeMillis();
        if (now - lastChimeTime >= CHIME_REARM_DELAY_MS) {
            lastChimeTime = now;
            chimeReady = true;
        }
    }

    @Override
    public void onNoPlayServices() {
        showToast("No GooglePlay services detected");
    }

    @Override
    public void onRoomConnected() {

        // Only the connection step moves on to the secondary no-flash step; any other current step
        // is kept and then dispatched.
        if (presenter2.getCurrentStep() == GuideStep.ON_CONNECTION_STEP) {
            presenter2.setCurrentStep(GuideStep.ON_SECONDERY_STEP_NO_FLASH);
        }

        // The first-scan listener is detached here as well as in onQrRead.
        cameraView.removeFrameProcessor(presenter2.firstFrameListener);
        levelView.setVisibility(View.GONE);
        levelView.setVisibility(View.VISIBLE);
        presenter2.dispatchCurrentStep();
    }

    @Override
    public void showConnectionLost() {
        // Angle checking is turned off before the dialog appears.
        presenter2.setAngleCheck(false);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getTranslations().getBroken_screen_tester_dialog_title_device_connection_lost_txt());
        builder.setMessage(getTranslations().getBroken_screen_tester_dialog_msg_device_connection_lost_txt());
        builder.setCancelable(false);

        builder.setPositiveButton(getTranslations().getBroken_screen_tester_global_ok_text(), (dialog, which) -> DialogHelper.dismissDialog(activity, dialog, "screenTester", () -> {
            // OK returns the screen to its connection state with a fresh presenter, then finishes
            // the host activity if it is still valid.
            resetViews();

            clearCacheDir();

            initPresenter();
            presenter2.closeChannel();
            presenter2.setCurrentStep(GuideStep.ON_CONNECTION_STEP);
            presenter2.dispatchCurrentStep();

            if (isAdded() && ActivityHelper.isActivityValid(activity)) {
                activity.finish();
            }
        }));

        if (ActivityHelper.isActivityValid(activity) && isAdded()) {
            AlertDialog myDialog = builder.create();
            myDialog.show();
        }
    }

    @Override
    public void hideCountdown() {
        countDownText.setText("");
        setCountdownVisibility(View.GONE);
        LoggingHelper.d("shayhaim", "gone7");
    }

    @Override
    public void onNoAccelerometer() {
        showToast("No Accelerometer detected");
    }

    @Override
    public void startLevelCheck() {
        // Shows the bubble and the instruction, then a one-second timer enables sensor listening
        // on the presenter.
        levelView.setVisibility(View.VISIBLE);
        stopCountdown();
        if (explanationText.getVisibility() == View.GONE) {
            explanationText.setVisibility(View.VISIBLE);
        }
        explanationText.setText(getTranslations().getBst_tilt_center_ball());

        // This replaces countdownTimer, so stopCountdown and the next startCountdown reach this
        // timer.
        countdownTimer = new CountdownTimer(1, TimeUnit.SECONDS) {
            @Override
            public void onTick(long seconds) {

            }

            @Override
            public void onFinish() {
                presenter2.setSensorListening(true);
            }
        };

        countdownTimer.start();
    }

    @Override
    public void stopCountdown() {
        if (countdownTimer != null && countdownTimer.isRunning()) {
            LoggingHelper.d("shayhaim", "stopCounter1");
            countdownTimer.stop();
        }
    }

    @Override
    public void initPresenter() {
        // Each call builds a new presenter with its own level controller from
        // LevelView.DEFAULT_SENSOR, separate from the levelController field set in onStart.
        presenter2 = new ScanPresenter(this, SensorType.valueOf(LevelView.DEFAULT_SENSOR).createController((Activity) rootView.getContext()));
    }

    private void clearCacheDir() {
        // Deletes the ScreenSnap folder under the app cache; a missing folder, or a plain file
        // with that name, is left in place.
        final File cacheDir = new File(App.getApp().getCacheDir().getAbsolutePath() + "/ScreenSnap");
        if (cacheDir.exists() && cacheDir.isDirectory()) {
            FileUtils.delete(cacheDir);
        }
    }

    @Override
    public boolean isWithinBounds(float x, float y) {
        // Delegates to the level view's marker test.
        return levelView.isWithinMarker(x, y);
    }

    @Override
    public void updateFaceFrame(boolean withinBounds, float offsetX, float offsetY, boolean isStill, float eulerZ) {
        // Any update here resets the presenter's light, focus and auto flags, stops and hides the
        // countdown, and shows the level bubble again.
        long now = System.currentTimeMillis();
        LoggingHelper.d("shayhaim", "stopCounter5");
        presenter2.setLightReady(false);
        presenter2.setFocused(false);
        presenter2.setInAutoMode(false);
        stopCountdown();
        if (countDownText.getVisibility() == View.VISIBLE) {
            setCountdownVisibility(View.GONE);
        }
        boolean isVisible = levelView.getVisibility() == View.VISIBLE;
        if (!isVisible) {
            levelView.setVisibility(View.VISIBLE);
            Log.e("IGOR", "level isVisible: " + (levelView.getVisibility() == View.VISIBLE));
        }
        // Throttles resetChimeTimer. With the last run at t=1000, calls at 1150 and 1250 run it
        // only at 1250, because 150 is not above 200 but 250 is.
        if (now - lastLevelUpdateTime > FRAME_ANALYSIS_INTERVAL_MS) {
            lastLevelUpdateTime = now;
            resetChimeTimer();
        }
    }

    private void onAsyncStart(long time) {
        // Angle checking and light readiness are switched on before the countdown is armed; the
        // timer itself starts in stopGuide.
        presenter2.setAngleCheck(true);
        presenter2.setLightReady(true);

        startCountdown(time, new CountdownListener() {
            @Override
            public void onTick(long seconds) {
                // Each tick maps tap to none and back to autofocus, hides the bubble, keeps light
                // readiness set and shows the don't-move instruction.
                resetFocus();
                if (levelView.getVisibility() == View.VISIBLE) {
                    levelView.setVisibility(View.INVISIBLE);
                }
                presenter2.setLightReady(true);
                explanationText.setText(App.getInstance().getTranslations().getBst_dont_move_instruction());
                restoreAutoFocus();

                // A tick reporting 5 asks the presenter to start capture during the countdown.
                if (seconds == 5) {
                    presenter2.startCapture();
                }

            }

            @Override
            public void onFinish() {
                // At the end, capture is requested again unless the presenter reports that it is
                // focused now.
                if (!presenter2.isFocusedNow()) {
                    presenter2.startCapture();
                }
                countDownText.setText("");
                setCountdownVisibility(View.GONE);
            }
        });
    }

    /**
     * Stops any running countdown before the field is replaced, because stopCountdown only reaches
     * the timer the field holds. A replaced timer left running would keep ticking with no way to
     * stop it.
     */
    private void startCountdown(long delayInSeconds, final CountdownListener listener) {

        stopCountdown();

        countdownTimer = null;

        // not started here; stopGuide starts it once the expected QR code is seen
        countdownTimer = new CountdownTimer(delayInSeconds, TimeUnit.SECONDS) {
            @Override
            public void onTick(long seconds) {

                // Shows one less than the reported value, e.g. a tick of 5 shows "4".
                countDownText.setText("" + (seconds - 1));
                ensureCountdownVisible();
                listener.onTick(seconds);
            }

            @Override
            public void onFinish() {
                listener.onFinish();
            }
        };
    }

    @Override
    public void addFrameProcessor(FrameProcessor photo) {
        cameraView.addFrameProcessor(photo);
    }

    @Override
    public void setFlash(Flash flash) {
        cameraView.setFlash(flash);
    }

    @Override
    public void updateLevel(LevelUpdate update) {
        // Only roll and pitch are passed to the controller.
        levelController.setLevel(update.getRoll(), update.getPitch());
    }

    @Override
    public void onCameraEvent(Gesture event) {
        // Ignored after detach or before the camera view exists.
        if (!isAdded() || cameraView == null) {
            return;
        }
        cameraView.clearGesture(event);
    }

    @Override
    public void onGesture(GestureAction gesture) {
        if (!isAdded() || cameraView == null) {
            return;
        }
        cameraView.mapGesture(Gesture.TAP, gesture);
    }

    @Override
    public void setGuideVisibility(int visibility) {
        levelView.setVisibility(visibility);
    }

    @Override
    public void showTiltGuide(LevelBubble bubble, float azimuth, float pitch, float roll) {
        // Draws the LANDING marker from azimuth and pitch; the bubble argument and roll are not
        // used.
        levelView.updateMarker(LevelBubble.LANDING, azimuth, pitch);
    }

    /**
     * Listener for onAsyncStart's countdown: startCountdown passes each tick on after updating the
     * label, and passes finish on unchanged.
     */
    interface CountdownListener {
        void onTick(long seconds);

        void onFinish();
    }
}
