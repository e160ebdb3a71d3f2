/*
 * Runs a guided, multi-step screen capture. A QR code read from preview frames opens a socket room
 * with a second device. The presenter then walks through GuideStep phases, pairing flash and
 * no-flash pictures. Each picture must yield no readable QR text and the tilt must stay in bounds
 * while capturing. The accepted pictures are uploaded together with the light readings. Camera
 * callbacks, level-sensor readings, socket messages and RxJava scan chains all read and write
 * shared state such as currentStep, capturing, pendingFrame, frames and focusHistory. A ping loop,
 * restarted by each PONG, and a four-second retry timer watch the room connection.
 */
package com.telnovo.partnersminiscreentester.camera.callbacks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.otaliastudios.cameraview.CameraException;
import com.otaliastudios.cameraview.CameraOptions;
import com.otaliastudios.cameraview.CameraUtils;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.VideoResult;
import com.otaliastudios.cameraview.controls.Flash;
import com.otaliastudios.cameraview.frame.FrameProcessor;
import com.otaliastudios.cameraview.gesture.Gesture;
import com.otaliastudios.cameraview.gesture.GestureAction;
import com.otaliastudios.cameraview.internal.ExifHelper;
import com.telnovo.partnersminiscreentester.App;
import com.telnovo.partnersminiscreentester.R;
import com.telnovo.partnersminiscreentester.mvp.BasePresenter;
import com.telnovo.partnersminiscreentester.camera.callbacks.flow.DelegatingCameraListener;
import com.telnovo.partnersminiscreentester.camera.callbacks.flow.GuideStep;
import com.telnovo.partnersminiscreentester.models.CaptureInfo;
import com.telnovo.partnersminiscreentester.models.f.FrameBounds;
import com.telnovo.partnersminiscreentester.models.f.FrameStatus;
import com.telnovo.partnersminiscreentester.models.CaptureResult;
import com.telnovo.partnersminiscreentester.utilities.ApiResponse;
import com.telnovo.partnersminiscreentester.utilities.CountdownTimer;
import com.telnovo.partnersminiscreentester.utilities.FileUploadBody;
import com.telnovo.partnersminiscreentester.utilities.LoggingHelper;
import com.telnovo.partnersminiscreentester.utilities.ProgressListener;
import com.telnovo.partnersminiscreentester.utilities.QrScanHelper;
import com.telnovo.partnersminiscreentester.utilities.leveling.controller.LevelBubble;
import com.telnovo.partnersminiscreentester.utilities.leveling.controller.LevelController;
import com.telnovo.partnersminiscreentester.utilities.sensors.level.SensorListener;
import com.telnovo.partnersminiscreentester.utilities.socket.SocketCallback;
import com.telnovo.partnersminiscreentester.utilities.socket.SocketRxEvents;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Acts as camera delegate, level-sensor listener and upload-progress listener at once; every UI
 * change goes through the view held by the base presenter.
 */
public class ScanPresenter extends BasePresenter<StepCallbacks> implements ProgressListener,
    SensorListener, DelegatingCameraListener.CameraDelegate {

  /**
   * Pictures that passed their check while no out-of-bounds angle was recorded; on the last
   * no-flash step every entry, from all steps, is written to its own cache file for upload.
   */
  private List<PictureResult> frames = new ArrayList<PictureResult>();
  /**
   * Picture from a flash step, held until the matching no-flash picture arrives so both are
   * checked together; it is cleared after that check or when a capture fails.
   */
  private PictureResult pendingFrame;
  private String roomId;
  private QrScanHelper qrDecoder;
  /**
   * Consecutive identical reads of lastDetectedCode, shared by both scan chains; recognizeQr emits
   * only after this reaches 2.
   */
  private int sameCodeCount = 0;
  /**
   * inAutoMode gates lastFrameListener and changes checkInFrame; skipUpload is set after a failed
   * capture and then suppresses the top overlay and the step-time reset.
   */
  private boolean capturing, roomConnected, isPhotoValid, inAutoMode, isFocused, skipUpload, isAngleCheckEnabled, canSeeCorrectQr;
  /**
   * One entry per level reading taken while capturing, true when the angle was within bounds; a
   * single false entry rejects the capture.
   */
  private ArrayList<Boolean> focusHistory = new ArrayList<>();
  /**
   * recognizedText is the last value emitted by either scan chain and is what decodeFrame compares
   * preview frames against; qrCode is the room code, and while it is non-empty connectRoom does
   * nothing.
   */
  private String recognizedText, qrCode;
  private GuideStep currentStep;
  private FileUploadBody requestBody = new FileUploadBody();
  private FrameBounds frameBounds;
  /**
   * Each subject receives cropped preview bitmaps from one frame processor; switchMap in the
   * subscribers drops the work for a bitmap once a newer one arrives.
   */
  private BehaviorSubject<Bitmap> detectionSubject, firstScanSubject, secondScanSubject;
  private SocketRxEvents roomChannel;
  private LevelController sensorHelper;
  /**
   * Light differences stored as strings and sent in the upload in the list's toString form, for
   * example "[0.5, 1.2]".
   */
  private List<String> lightReadings;
  /**
   * pingTimer runs out when no PONG restarts it in time; retryTimer delays a reconnect after a
   * channel error or close.
   */
  private CountdownTimer pingTimer, retryTimer;
  private long stepStartTime;
  /**
   * First value read in the second scan, held until the device answers authQR; while it is
   * non-null, later reads are not sent.
   */
  private String detectedQr;
  private String lastDetectedCode;
  /**
   * Reconnect attempts made so far; retryConnectRoom stops retrying after five.
   */
  private int retryCount;
  /**
   * Once true, pings stop and ping expiry no longer reports a lost connection.
   */
  private boolean isFinished;
  /**
   * Highest upload progress value shown so far.
   */
  private int lastZoomLevel;
  private boolean isOrientationEnabled;
  /**
   * Read through isHoldingStill; cleared when a picture is taken or the device reports
   * userDidMove.
   */
  private boolean isReady;

  /**
   * Crops each preview frame to frameBounds and feeds the first QR scan, whose confirmed value
   * opens the room.
   */
  public FrameProcessor firstFrameListener = frame -> {
    // Frames without a size are skipped and never reach the scan subjects.
    if (frame.getSize() != null) {
      Bitmap bitmap = qrDecoder.cropFrameToBitmap(frame, frameBounds);
      firstScanSubject.onNext(bitmap);
    }
  };

  /**
   * Same crop, feeding the second scan, whose value is reported to the device as didDetectQR.
   */
  public FrameProcessor secondFrameListener = frame -> {
    if (frame.getSize() != null) {
      Bitmap bitmap = qrDecoder.cropFrameToBitmap(frame, frameBounds);
      secondScanSubject.onNext(bitmap);
    }
  };

  /**
   * Feeds the detection chain only outside auto mode, that is after prepareCapture and before
   * startCapture; prepareCapture attaches it and the last no-flash step removes it.
   */
  public FrameProcessor lastFrameListener = frame -> {
    if (frame.getSize() != null && !inAutoMode) {
      Bitmap bitmap = qrDecoder.cropFrameToBitmap(frame, frameBounds);
      detectionSubject.onNext(bitmap);
    }
  };

  /**
   * Names the file by the count of files already in the directory: a missing or empty directory
   * gives camera_test_pic0.jpg, one file gives camera_test_pic2.jpg, two files give
   * camera_test_pic3.jpg. The file is only named here; CameraUtils.writeToFile creates it.
   */
  private File createSnapshotFile() {
    String path = App.getApp().getCacheDir().getAbsolutePath() + "/ScreenSnap";
    File dir = new File(path);
    if (!dir.exists())
      dir.mkdir();
    int index = 0;
    if (dir.listFiles() != null) {
      if (dir.listFiles().length > 0)
        index = dir.listFiles().length + 1;
    }
    File file = new File(dir, "camera_test_pic" + index + ".jpg");
    return file;
  }

  /**
   * Starts at the connection step and subscribes all three scan chains at once, so frames pushed
   * by any listener are processed from construction on; any snapshots already in the cache
   * directory are deleted first.
   */
  public ScanPresenter(StepCallbacks view, LevelController sensorHelper) {
    super(view);
    this.sensorHelper = sensorHelper;
    currentStep = GuideStep.ON_CONNECTION_STEP;
    qrDecoder = new QrScanHelper();
    lightReadings = new ArrayList<>();
    detectionSubject = BehaviorSubject.create();
    firstScanSubject = BehaviorSubject.create();
    secondScanSubject = BehaviorSubject.create();
    BehaviorSubject.create();
    App.getInstance().getTranslations();
    isOrientationEnabled = false;
    isFocused = false;
    clearSnapshots();
    subscribeFirstScan();
    subscribeSecondScan();
    startDetection();
  }

  /**
   * Maps the initial or last no-flash step back to its flash counterpart, so a failed capture
   * restarts the pair from the flash shot; any other step, the secondary one included, stays
   * unchanged.
   */
  private GuideStep getFlashStep() {
    if (currentStep == GuideStep.ON_INITIAL_STEP_NO_FLASH)
      return GuideStep.ON_INITIAL_STEP_FLASH;
    if (currentStep == GuideStep.ON_LAST_STEP_NO_FLASH)
      return GuideStep.ON_LAST_STEP_FLASH;
    return currentStep;
  }

  private void resetCameraSettings() {
    view.hideCountdown();
    view.onGesture(GestureAction.AUTO_FOCUS);
    view.setVisibility(View.GONE);
    view.setGuideVisibility(View.GONE);
  }

  private boolean isFlashStep() {
    return currentStep == GuideStep.ON_INITIAL_STEP_FLASH || currentStep == GuideStep.ON_LAST_STEP_FLASH;
  }

  /**
   * True once a channel object exists, whether or not the socket has connected or the room has
   * been joined.
   */
  private boolean isRoomOpen() {
    return roomChannel != null;
  }

  /**
   * Keeps canSeeCorrectQr in step with the latest processed preview frame. An error is only
   * logged, and because it ends the subscription, later frames are no longer evaluated.
   */
  private void startDetection() {
    detectionSubject
        .switchMap(this::decodeFrame)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(captureInfo -> {
              Log.e("Dana", "canSeeCorrectQr: " + captureInfo.isInFrame());
              canSeeCorrectQr = captureInfo.isInFrame();
            }, e -> Log.e("Dana", "listenToObjectDetection: ERROR occured! ")
        );
  }

  /**
   * Called on each PONG to restart the 34-second window, so the connection counts as lost only
   * when no PONG arrives before the window runs out. startPing is reached only through here, so
   * the loop begins with the first PONG.
   */
  private void restartPing() {
    if (!isFinished) {
      cancelPing();
      startPing();
    }
  }

  private void startPing() {
    pingTimer = new CountdownTimer(34, TimeUnit.SECONDS) {
      @Override
      public void onTick(long millisUntilFinished) {
        // A PING goes out on ticks whose remaining-millisecond value is divisible by 5; how often
        // that happens depends on CountdownTimer's tick rate.
        long seconds = millisUntilFinished % 5;
        if (seconds == 0) {
          LoggingHelper.e("Dana", "SenderModel.PING: sent");
          if (isRoomOpen() && !isFinished && !ScanPresenter.this.isFinished)
            roomChannel.sendMessage(new ApiResponse(1, "PING"));
        }
      }

      @Override
      public void onFinish() {
        if (!isFinished) {
          LoggingHelper.e("Dana", "conntion lost to the testie device, reseting to initail phase");
          view.showConnectionLost();
        }
      }
    };
    pingTimer.start();
  }

  /**
   * Hides the guide and moves currentStep to the next index; the caller decides whether the new
   * step is dispatched.
   */
  private void onStepDone() {
    view.setGuideVisibility(View.GONE);
    advanceStep();
  }

  private void removeLastFrameListener() {
    view.removeFrameProcessor(lastFrameListener);
  }

  /**
   * Sent only while the device's didConnectRoom reply is still outstanding, since handleMessage
   * sets roomConnected on that reply.
   */
  private void sendRoomConnected() {
    if (!roomConnected && isRoomOpen()) {
      roomChannel.sendMessage(new ApiResponse(1, "didConnectRoom"));
    }
  }

  public void resetFocusHistory() {
    focusHistory = new ArrayList<>();
  }

  public void sendImageTaken() {
    if (isRoomOpen()) {
      Log.e("Dana", "A4: DID_TAKE_IMAGE");
      roomChannel.sendMessage(new ApiResponse(1, "didTakeImage"));
    }
  }

  public void sendShouldHideQr() {
    LoggingHelper.e("Dana", "shouldHideQr: sent");
    if (isRoomOpen())
      roomChannel.sendMessage(new ApiResponse(1, "shouldHideQR"));
  }

  public void sendShouldReshowQr() {
    if (isRoomOpen()) {
      roomChannel.sendMessage(new ApiResponse(1, "shouldReShowQr"));
    }
  }

  /**
   * Hidden after a failed capture, because skipUpload is true until the next success.
   */
  private void showTopScan() {
    if (!skipUpload)
      view.setOverlayVisibility(View.VISIBLE);
  }

  /**
   * When the previous capture failed, the old start time is kept, so the next timing log also
   * covers the retry.
   */
  private void markStepStartTime() {
    if (!skipUpload)
      stepStartTime = System.currentTimeMillis();
  }

  /**
   * Closes the channel only when a ping timer is running; otherwise the session is just marked
   * finished.
   */
  public void stopSession() {
    this.isFinished = true;
    if (pingTimer != null && pingTimer.isRunning()) {
      pingTimer.stop();
      pingTimer = null;
      closeChannel();
    }
  }

  /**
   * qrCode is cleared first because connectRoom connects only while it is empty. retryCount values
   * 0 to 4 allow five retries, and the next expiry reports the connection lost.
   */
  private void retryConnectRoom() {
    if (retryCount < 5) {
      cancelPing();
      retryCount++;
      String code = getQrCode();
      setQrCode("");
      connectRoom(code);
    } else {
      view.showConnectionLost();
    }
  }

  /**
   * Started after every channel error or close; onConnected stops it if the connection comes back
   * first.
   */
  private void startRetryTimer() {
    retryTimer = new CountdownTimer(4, TimeUnit.SECONDS) {
      @Override
      public void onTick(long millisUntilFinished) {
      }

      @Override
      public void onFinish() {
        retryConnectRoom();
      }
    };
    retryTimer.start();
  }

  private void cancelPing() {
    if (pingTimer != null) {
      pingTimer.stop();
      pingTimer = null;
    }
  }

  /**
   * True when no QR text can be decoded from the bitmap; checkFrame counts such a picture as
   * passing.
   */
  private boolean isBitmapEmpty(Bitmap bitmap) {
    return qrDecoder.decodeQrText(bitmap).isEmpty();
  }

  /**
   * Relies on GuideStep.fromIndex for the next index. dispatchStep handles the six listed steps
   * and does nothing for any other value.
   */
  public void advanceStep() {
    currentStep = GuideStep.fromIndex(currentStep.getIndex() + 1);
  }

  public boolean isCapturing() {
    return capturing;
  }

  /**
   * Both limits are half of the picture's width and height. If a halved value is zero or less, that side
   * has no limit.
   */
  private Bitmap frameToBitmap(PictureResult frame) {
    return decodeSampledBitmap(
        frame.getData(),
        frame.getSize().getWidth() / 2,
        frame.getSize().getHeight() / 2,
        new BitmapFactory.Options(),
        frame.getRotation());
  }

  private void showStatus(String message) {
    view.showTitle(message);
  }

  /**
   * Milliseconds since markStepStartTime, logged as a string together with the room code and the
   * given label.
   */
  private void sendStepTiming(String step) {
    long timeSpent = System.currentTimeMillis() - stepStartTime;

    Bundle logPayload = new Bundle();
    logPayload.putString("qrRoom", qrCode);
    logPayload.putString("TestStep", step);
    logPayload.putString("StepTime", timeSpent + "");
    App.logEvent("DidSetStep", logPayload);
  }

  /**
   * Runs the setup for the current step. Called when the camera opens, after a step advance in
   * handleCaptureResult, and from onSecondaryFramesStopped. The two initial steps need no setup
   * here.
   */
  public void dispatchCurrentStep() {
    dispatchStep(getCurrentStep(), new StepHandler() {
      @Override
      public void onConnectionStep() {
        // Turning orientation handling off means onLevelChanged no longer passes tilt readings to
        // onOrientation until it is switched back on.
        clearSnapshots();
        view.setFrameDrawable(R.drawable.step2);
        setSensorListening(false);
        view.setFlash(getCurrentStep().getFlash());
        view.updateLevel(getCurrentStep().getTilt());
        markStepStartTime();
        view.startLevelCheck();
      }

      @Override
      public void onInitialFlashStep() {
      }

      @Override
      public void onInitialNoFlashStep() {
      }

      @Override
      public void onSecondaryStep() {
        // Logs the time up to this point before restarting the clock; prepareCapture then attaches
        // lastFrameListener for QR detection during this step.
        sendStepTiming("Right_side_scan");
        markStepStartTime();
        prepareCapture();
        view.setFlash(getCurrentStep().getFlash());
        view.dismissDialog();
      }

      @Override
      public void onLastFlashStep() {
        showTopScan();
        sendStepTiming("Top_scan");
        markStepStartTime();
        view.setFrameDrawable(R.drawable.step3);
        view.setFlashMode(View.GONE);
        // From here, tilt readings go through handleAngles and are recorded into focusHistory
        // while capturing.
        setAngleCheck(true);
        view.setFlash(getCurrentStep().getFlash());
        view.setFlash(getCurrentStep().getFlash());
        view.startGuide();
      }

      @Override
      public void onLastNoFlashStep() {
        // Preview frames stop feeding the detection chain from this point on.
        removeLastFrameListener();
        view.setFlashMode(View.GONE);
        view.setFlash(getCurrentStep().getFlash());
        view.setFlash(getCurrentStep().getFlash());
        view.applyStep(GuideStep.ON_LAST_STEP_NO_FLASH);
      }
    });
  }

  /**
   * Checks the picture off the main thread and handles the outcome on it. On an error, the step
   * falls back to its flash counterpart and the step-issue message is shown.
   */
  public void handleFrame(PictureResult frame) {
    checkFrame(frame)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(this::handleCaptureResult, e -> {
          view.hideProgressBar();
          currentStep = getFlashStep();
          String message = App.getInstance().getTranslations().getBst_error_msg_step_issue();
          showStatus(message);
        });
  }

  /**
   * On the secondary step one picture is checked. Flash steps only store the picture and report
   * success, so the no-flash shot follows. The initial and last no-flash steps check the stored
   * flash picture and the new one together, and both must yield no QR text. A picture is kept only
   * if it passes while no out-of-bounds angle was recorded. On the connection step no branch
   * matches and the Single emits nothing.
   */
  private Single<CaptureResult> checkFrame(PictureResult frame) {
    return Single.create(emitter -> {
      if (getCurrentStep() == GuideStep.ON_SECONDERY_STEP_NO_FLASH) {
        boolean success = isBitmapEmpty(frameToBitmap(frame));
        if (success && !hasFocusLost())
          frames.add(frame);
        emitter.onSuccess(new CaptureResult(success, false, Flash.ON, false));
      } else if (isFlashStep()) {
        pendingFrame = frame;
        emitter.onSuccess(new CaptureResult(true, true, Flash.OFF, false));
      } else if (getCurrentStep() == GuideStep.ON_INITIAL_STEP_NO_FLASH) {
        Bitmap pendingBitmap = frameToBitmap(pendingFrame);
        Bitmap frameBitmap = frameToBitmap(frame);
        boolean success = isBitmapEmpty(pendingBitmap)
            && isBitmapEmpty(frameBitmap);
        if (success && !hasFocusLost()) {
          frames.add(pendingFrame);
          frames.add(frame);
        }
        pendingFrame = null;
        emitter.onSuccess(new CaptureResult(success, false, Flash.ON, false));
      } else if (getCurrentStep() == GuideStep.ON_LAST_STEP_NO_FLASH) {
        Bitmap pendingBitmap = frameToBitmap(pendingFrame);
        Bitmap frameBitmap = frameToBitmap(frame);
        boolean success = isBitmapEmpty(pendingBitmap)
            && isBitmapEmpty(frameBitmap);
        if (success && !hasFocusLost()) {
          frames.add(pendingFrame);
          frames.add(frame);
        }
        // Every kept picture is written out even when this last pair failed; handleCaptureResult
        // uploads the files only for a passing result.
        List<File> photos = new ArrayList<>();
        for (int i = 0; i < frames.size(); i++) {
          photos.add(CameraUtils.writeToFile(frames.get(i).getData(), createSnapshotFile()));
        }
        pendingFrame = null;
        CaptureResult result = new CaptureResult(success, false, Flash.OFF, true);
        result.setPhotos(photos);
        emitter.onSuccess(result);
      }
    });
  }


  public void setQrCode(String code) {
    this.qrCode = code;
  }

  /**
   * An unsupported QR decoder is reported before a missing accelerometer; the device counts as
   * ready only when both are available.
   */
  public void handleScanResult() {
    if (sensorHelper.isAvailable() && qrDecoder.isSupported()) {
      getView().onDeviceReady();
    } else if (!qrDecoder.isSupported()) {
      getView().onNoPlayServices();
    } else {
      getView().onNoAccelerometer();
    }
  }

  public void clearRecognizedText() {
    recognizedText = "";
  }

  /**
   * The directory is removed only when it holds files; an empty one is left in place.
   */
  public void clearSnapshots() {
    String path = App.getApp().getCacheDir().getAbsolutePath() + "/ScreenSnap";
    File dir = new File(path);
    if (dir.exists()) {
      if (dir.listFiles() != null) {
        if (dir.listFiles().length > 0) {
          // A directory can only be deleted once it is empty
          for (File child : dir.listFiles()) {
            child.delete();
          }
          dir.delete();
        }
      }
    }
  }

  public void closeChannel() {
    if (roomChannel != null) {
      roomChannel.disconnect();
    }
  }

  /**
   * Stops pinging without closing the channel; once finished, restartPing does nothing.
   */
  public void markFinished() {
    if (pingTimer != null) {
      pingTimer.stop();
      pingTimer = null;
    }
    isFinished = true;
  }

  /**
   * Must run after the socket connects, and connectRoom calls it from onConnected. On join it
   * announces the connection and sends one PING, whose PONG starts the ping loop.
   */
  public void openRoom() {
    roomChannel.joinRoom(new SocketRxEvents.RoomCallback() {
      @Override
      public void onJoined() {
        LoggingHelper.e("Dana", "onOpenRoomSuccess: " + qrCode);
        sendRoomConnected();
        roomChannel.sendMessage(new ApiResponse(1, "PING"));
      }

      @Override
      public void onRoomError(Exception throwable) {
        LoggingHelper.e("Dana", "onOpenRoomFailure:  exception: " + throwable.getMessage());
        setRoomConnected(false);
        getView().showDialog();
      }

      @Override
      public void onMessage(ApiResponse o) {
        handleMessage(o);
      }

      @Override
      public void onSocketError(Throwable throwable) {
        LoggingHelper.e("Dana", "onMessageReceivedError: " + throwable.getMessage());
      }
    });
  }

  public String getRoomId() {
    return roomId;
  }

  public GuideStep getCurrentStep() {
    return currentStep;
  }

  public List<String> getLightReadings() {
    return lightReadings;
  }

  public String getQrCode() {
    return qrCode;
  }

  /**
   * Begins a capture attempt. It clears the angle history and switches to auto mode, so
   * lastFrameListener stops feeding detection. It sets canSeeCorrectQr to true, then asks the view
   * for a tap and a center focus. onAutoFocusEnd continues from there.
   */
  public void startCapture() {
    capturing = true;
    resetFocusHistory();
    isFocused = false;
    setInAutoMode(true);
    setCanSeeCorrectQr(true);
    view.onCameraEvent(Gesture.TAP);
    view.focusAtCenter();
  }

  /**
   * The confirmed value becomes both the text to match and the room code. connectRoom ignores it
   * while a code is already set, so repeated emissions do not reconnect.
   */
  public void subscribeFirstScan() {
    firstScanSubject
        .switchMap(this::recognizeQr)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe((Consumer<String>) detectedValue -> {
          Log.e("Dana", "A1: " + detectedValue);
          recognizedText = detectedValue;
          view.onQrRead();
          connectRoom(detectedValue);
        });
  }

  /**
   * The value replaces recognizedText and is reported to the device once through setDetectedQr.
   */
  public void subscribeSecondScan() {
    secondScanSubject
        .switchMap(this::recognizeQr)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe((Consumer<String>) detectedValue -> {
          Log.e("Dana", "A2: " + detectedValue);
          recognizedText = detectedValue;
          setDetectedQr(detectedValue);
        });
  }

  public boolean getCanSeeCorrectQr() {
    return canSeeCorrectQr;
  }

  public boolean isFocusedNow() {
    return isFocused;
  }

  public boolean isHoldingStill() {
    return isReady;
  }

  public boolean isOnRightAngle() {
    return isPhotoValid;
  }

  public void onSessionIdle() {

  }

  public void sendDidStartUpload() {
    if (isRoomOpen()) {
      roomChannel.sendMessage(new ApiResponse(1, "didStartUpload"));
    }
  }

  public void setFocused(boolean focused) {
    isFocused = focused;
  }

  public void setInAutoMode(boolean inAutoMode) {
    this.inAutoMode = inAutoMode;
  }

  public void setSkipUpload(boolean skipUpload) {
    this.skipUpload = skipUpload;
  }

  /**
   * Called for each angle reading; only readings taken during a capture are kept.
   */
  public void recordFocusHistory() {
    if (isCapturing()) {
      focusHistory.add(isOnRightAngle());
    }
  }

  /**
   * One false entry is enough: a history of [true, false, true] returns true and rejects the
   * capture, while an empty history returns false.
   */
  public boolean hasFocusLost() {
    if (focusHistory.size() > 0) {
      for (Boolean entry : focusHistory) {
        if (!entry)
          return true;
      }
    }
    return false;
  }

  public void setCurrentStep(GuideStep currentStep) {
    this.currentStep = currentStep;
  }

  /**
   * Emits once and never completes, so switchMap just replaces it with the next frame's work. A
   * frame matches when its decoded text equals recognizedText, and checkInFrame combines that with
   * the fixed IN_FRAME status.
   */
  private Observable<CaptureInfo> decodeFrame(Bitmap frame) {
    return Observable.create(emitter -> {
      boolean isQr = matchesRecognized(qrDecoder.decodeQrText(frame));
      boolean framed = checkInFrame(isQr, FrameStatus.IN_FRAME);
      emitter.onNext(new CaptureInfo(isQr, framed, false, new RectF(), FrameStatus.IN_FRAME));
    });
  }

  protected void dispatchStep(GuideStep currentStep, StepHandler handler) {
    switch (currentStep) {
      case ON_CONNECTION_STEP:
        handler.onConnectionStep();
        break;
      case ON_INITIAL_STEP_FLASH:
        handler.onInitialFlashStep();
        break;
      case ON_INITIAL_STEP_NO_FLASH:
        handler.onInitialNoFlashStep();
        break;
      case ON_SECONDERY_STEP_NO_FLASH:
        handler.onSecondaryStep();
        break;
      case ON_LAST_STEP_FLASH:
        handler.onLastFlashStep();
        break;
      case ON_LAST_STEP_NO_FLASH:
        handler.onLastNoFlashStep();
        break;
    }
  }

  /**
   * False while recognizedText is null or empty, so nothing matches before a scan has produced a
   * value or after clearRecognizedText.
   */
  private boolean matchesRecognized(String frame) {
    return recognizedText != null && !recognizedText.isEmpty() && recognizedText.equals(frame);
  }

  public void setRoomConnected(boolean roomConnected) {
    this.roomConnected = roomConnected;
  }

  public void setCapturing(boolean capturing) {
    this.capturing = capturing;
  }

  public void setLightReady(boolean lightReady) {
    this.isReady = lightReady;
  }

  /**
   * There are four outcomes, and each pass also requires no out-of-bounds angle in the history. A
   * passing final result stops the sensors and uploads the photos. A stored flash picture just
   * advances to the no-flash step. Any other pass advances, tells the device an image was taken
   * and sets up the next step. Everything else discards the pending flash picture, returns to the
   * flash counterpart step and shows the QR-detected message.
   */
  private void handleCaptureResult(CaptureResult result) {
    view.setFlashMode(View.GONE);
    if (!hasFocusLost() && result.isSuccess() && result.isFinalStep() && result.getPhotos() != null) {
      //upload result
      sendStepTiming("Front_scan");
      view.hideProgressBar();
      capturing = false;
      resetCameraSettings();
      pendingFrame = null;
      view.setExplanationVisibility(View.GONE);
      view.setCountdownVisibility(View.GONE);
      view.setCountdown(8);
      onStepDone();
      view.showUploadViews();
      if (sensorHelper != null)
        sensorHelper.stop();
      uploadImages(getQrCode(), (ArrayList<File>) result.getPhotos());
    } else if (!hasFocusLost() && result.isSuccess() && result.isFlashFrameStored()) {
      setSkipUpload(false);
      onStepDone();
      dispatchCurrentStep();
    } else if (!hasFocusLost() && result.isSuccess()) {
      setSkipUpload(false);
      view.hideProgressBar();
      capturing = false;
      resetCameraSettings();
      view.stopCountdown();
      onStepDone();
      view.setFlash(getCurrentStep().getFlash());
      view.updateLevel(getCurrentStep().getTilt());
      clearRecognizedText();
      sendImageTaken();
      dispatchCurrentStep();
    } else {
      // Marks the failure, so the retried step keeps its original start time and the top overlay
      // stays hidden.
      setSkipUpload(true);
      pendingFrame = null;
      view.hideProgressBar();
      capturing = false;
      resetCameraSettings();
      view.stopCountdown();
      currentStep = getFlashStep();
      view.updateLevel(getCurrentStep().getTilt());
      String message = App.getInstance().getTranslations().getBst_fraud_msg_img_qr_detect();
      showStatus(message);
    }
  }

  /**
   * Leaving auto mode lets lastFrameListener push frames into the detection chain again.
   */
  public void prepareCapture() {
    setInAutoMode(false);
    view.addFrameProcessor(lastFrameListener);
  }

  public void setPhotoValid(boolean photoValid) {
    isPhotoValid = photoValid;
  }

  public void setCanSeeCorrectQr(boolean canSeeCorrectQr) {
    this.canSeeCorrectQr = canSeeCorrectQr;
  }

  private boolean isSuccess(ApiResponse response) {
    return response.getSender() == 0;
  }

  /**
   * Decodes picture bytes into a bitmap no larger than needed, rotated and mirrored as the EXIF
   * data says; returns null if memory runs out.
   */
  private static Bitmap decodeSampledBitmap(byte[] source,
                                            int maxWidth,
                                            int maxHeight,
                                            BitmapFactory.Options options,
                                            int rotation) {
    if (maxWidth <= 0) maxWidth = Integer.MAX_VALUE;
    if (maxHeight <= 0) maxHeight = Integer.MAX_VALUE;
    boolean flip = false;
    if (rotation == -1) {
      // Unknown rotation: read it from the EXIF orientation tag
      ByteArrayInputStream stream = null;
      try {
        stream = new ByteArrayInputStream(source);
        androidx.exifinterface.media.ExifInterface exif = new androidx.exifinterface.media.ExifInterface(stream);
        // EXIF orientations 2, 4, 5 and 7 are the mirrored ones, so they also need a horizontal
        // flip.
        int exifOrientation = exif.getAttributeInt("Orientation", 1);
        rotation = ExifHelper.getOrientation(exifOrientation);
        flip = exifOrientation == 2
            || exifOrientation == 4
            || exifOrientation == 5
            || exifOrientation == 7;
      } catch (IOException e) {
        e.printStackTrace();
        // An unreadable header is treated as upright and unflipped.
        rotation = 0;
        flip = false;
      } finally {
        if (stream != null) {
          try {
            stream.close();
          } catch (Exception ignored) {
            // Do nothing.
          }
        }
      }
    }
    try {
      Bitmap bitmap;
      // Decodes the bounds first, without pixels, to pick a power-of-two sample size. For a 90 or
      // 270 degree rotation, width and height are swapped so the limits apply to the rotated
      // image.
      if (maxWidth < Integer.MAX_VALUE || maxHeight < Integer.MAX_VALUE) {
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(source, 0, source.length, options);
        int outHeight = (rotation % 180 == 0) ? options.outHeight : options.outWidth;
        int outWidth = (rotation % 180 == 0) ? options.outWidth : options.outHeight;
        options.inSampleSize = computeSampleSize(outWidth, outHeight, maxWidth, maxHeight);
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeByteArray(source, 0, source.length, options);
      } else {
        bitmap = BitmapFactory.decodeByteArray(source, 0, source.length);
      }
      if (rotation != 0 || flip) {
        Matrix matrix = new Matrix();
        matrix.setRotate(rotation);
        if (flip)
          matrix.postScale(-1, 1);
        // Builds the rotated or flipped copy; the source is recycled to free its pixels.
        Bitmap temp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        bitmap.recycle();
        bitmap = temp;
      }
      return bitmap;
    } catch (OutOfMemoryError error) {
      return null;
    }
  }

  /**
   * Keeps doubling until both divided sides fall below their limits. For 4000x3000 with limits
   * 2000x1500 it goes 1, 2, 4, because 3000/2 equals 1500 and is not below it, giving a 1000x750
   * decode. A source within both limits gets 1.
   */
  private static int computeSampleSize(int sourceWidth,
                                       int sourceHeight,
                                       int maxWidth,
                                       int maxHeight) {
    int sampleSize = 1;
    if (sourceHeight > maxHeight || sourceWidth > maxWidth) {
      while ((sourceHeight / sampleSize) >= maxHeight
          || (sourceWidth / sampleSize) >= maxWidth) {
        sampleSize *= 2;
      }
    }
    return sampleSize;
  }

  /**
   * Needs three consecutive identical reads. The first A sets lastDetectedCode and the count to 1,
   * the second raises it to 2, the third emits A, and each further A emits again. A different
   * value resets the count to 0 and must be read three times itself. Empty reads change nothing.
   */
  private Observable<String> recognizeQr(Bitmap bitmap) {
    return Observable.create(emitter -> {
      String value = qrDecoder.decodeQrText(bitmap);
      if (!value.isEmpty()) {
        if (lastDetectedCode == null) {
          lastDetectedCode = value;
        }
        if (!lastDetectedCode.equals(value)) {
          lastDetectedCode = value;
          sameCodeCount = 0;
        }
        // Emit a code only after it has been read several times in a row
        if (lastDetectedCode.equals(value) && sameCodeCount < 2) {
          sameCodeCount += 1;
          return;
        }
        if (lastDetectedCode.equals(value)) {
          LoggingHelper.e("Dana", "Detected code: " + value);
          emitter.onNext(value);
        }
      }
    });
  }

  /**
   * Starts a connection only while qrCode is null or empty; later calls are ignored until qrCode
   * is cleared, as retryConnectRoom does.
   */
  public void connectRoom(String value) {
    boolean codeIsEmpty = qrCode == null || qrCode.isEmpty();
    if (codeIsEmpty) {
      qrCode = value;
      if (roomChannel != null)
        roomChannel = null;

      roomChannel = new SocketRxEvents(qrCode);
      roomChannel.connect(new SocketCallback() {
        @Override
        public void onError(Exception e) {
          LoggingHelper.e("Dana", "onChanneFailure: " + e.getMessage());
          getView().hideProgress();
          setRoomConnected(false);
          startRetryTimer();
        }

        @Override
        public void onConnected() {
          if (retryTimer != null && retryTimer.isRunning()) {
            retryTimer.stop();
            retryTimer = null;
          }
          openRoom();
        }

        @Override
        public void onClosed(String message) {
          getView().showMessage(message);
          setRoomConnected(false);
          startRetryTimer();
        }
      });
    }
  }

  /**
   * Only messages with sender 0 are handled. didConnectRoom counts only once, and only with a
   * non-empty value, which becomes roomId. Unknown messages are ignored.
   */
  private void handleMessage(ApiResponse o) {
    if (isSuccess(o)) {
      if (!roomConnected && sameText(o.getMessage(), "didConnectRoom") && o.getValue() != null && !o.getValue().isEmpty()) {
        roomConnected = true;
        roomId = o.getValue();
        view.onRoomConnected();
      } else if (sameText(o.getMessage(), "didHideQR")) {
        getView().onQrHidden();
      } else if (sameText(o.getMessage(), "didSetNewQR")) {
        Log.e("Dana", "checkReceivedMessage: QR_confirm reached");
        view.startSecondScan();
      } else if (sameText(o.getMessage(), "authQR")) {
        handleChannelMessage(o);
      } else if (sameText(o.getMessage(), "didExit")) {
        markFinished();
        view.onDeviceExit();
      } else if (sameText(o.getMessage(), "userDidMove")) {
        setLightReady(false);
        getView().onUserMoved();
      } else if (sameText(o.getMessage(), "doneMoving")) {
        getView().onDoneMoving();
      } else if (sameText(o.getMessage(), "PONG")) {
        LoggingHelper.e("Dana", "SenderModel.PONG: received");
        restartPing();
      }
    }
  }

  private boolean sameText(String first, String second) {
    return first.equals(second);
  }

  /**
   * The new body reports write progress to this presenter's onProgress; each call replaces the
   * requestBody field.
   */
  public MultipartBody.Part buildUploadPart(String name, File file) {
    requestBody = new FileUploadBody(file, this);
    return MultipartBody.Part.createFormData(name, file.getName(), requestBody);
  }

  /**
   * Files under 1.5 MB (1,572,864 bytes) are returned unchanged. For larger ones the scale doubles
   * while another halving still leaves both sides at least 80 pixels, so a 4000x3000 picture gets
   * scale 32 (125x93). The result is recompressed as JPEG quality 80 over the same path. Any
   * exception returns null, and uploadImages then sends the original file.
   */
  public File compressImage(File file) {
    try {
      double maxFileSize = 1024.0 * 1024.0 * 1.5;//1.5 Megabyte
      double fileSize = file.length();
      if (fileSize < maxFileSize)
        return file;

      BitmapFactory.Options optionsBounds = new BitmapFactory.Options();
      optionsBounds.inJustDecodeBounds = true;
      optionsBounds.inSampleSize = 10;

      FileInputStream inputStream = new FileInputStream(file);
      BitmapFactory.decodeStream(inputStream, null, optionsBounds);
      inputStream.close();

      final int minSize = 80;
      int scale = 1;
      while (true) {
        if (optionsBounds.outWidth / scale / 2 < minSize || optionsBounds.outHeight / scale / 2 < minSize) {
          break;
        }
        scale *= 2;
      }


      BitmapFactory.Options endOptions = new BitmapFactory.Options();
      endOptions.inSampleSize = scale;
      FileInputStream endInputStream = new FileInputStream(file);
      Bitmap bitmap = BitmapFactory.decodeStream(endInputStream, null, endOptions);
      endInputStream.close();

      file = new File(file.getParent(), file.getName());
      FileOutputStream outputStream = new FileOutputStream(file);
      bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
      outputStream.close();

      return file;
    } catch (Exception exc) {
      return null;
    }
  }

  /**
   * Stores whether the view accepts the angle, records it for the capture, then either stops the
   * guide or updates the face frame while angle checking is on.
   */
  private void handleAngles(float pitch, float roll, float tilt) {
    setPhotoValid(view.isWithinBounds(pitch, roll));
    Log.e("Dana", "isOnRightAngle: " + isOnRightAngle() + "\npitch: " + pitch + " roll: " + roll);
    recordFocusHistory();
    if (isAngleCheckEnabled) {
      if (isOnRightAngle()) {
        view.stopGuide();
      } else {
        view.updateFaceFrame(isOnRightAngle(), pitch, roll, true, tilt);
      }
    }
  }


  /**
   * Parts are named file_1, file_2 and so on by list position, so a skipped missing file leaves a
   * gap in the numbering. Pings stop before the request is made, and a successful response reaches
   * the view after a one-second delay.
   */
  public void uploadImages(String code, ArrayList<File> files) {
    RequestBody qr_code = RequestBody.create(MultipartBody.FORM, code);
    RequestBody roomId = RequestBody.create(MultipartBody.FORM, getRoomId());
    RequestBody lightFile = RequestBody.create(MultipartBody.FORM, String.valueOf(getLightReadings()));

    List<MultipartBody.Part> uriArray = new ArrayList<>();
    for (int i = 0; i < files.size(); i++) {
      if (files.get(i) != null && files.get(i).exists()) {
        File compressed = compressImage(files.get(i));
        Uri uri = Uri.parse(files.get(i).getAbsolutePath());
        if (uri != null) {
          String name = "file_" + (i + 1);
          File finalFile = compressed != null ? compressed : files.get(i);
          MultipartBody.Part part = buildUploadPart(name, finalFile);
          uriArray.add(part);
        }
      }
    }
    sendDidStartUpload();
    markFinished();
    App.getInstance().getResourceHandle().uploadScan(qr_code, roomId, lightFile, uriArray)
        .delay(1000L, TimeUnit.MILLISECONDS)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(response -> {
          view.showFinishStatus(response);
        }, e -> view.onFailure(e));
  }

  /**
   * The device confirmed the newly scanned QR (authQR): the interrupted step starts again with it.
   */
  public void onSecondaryFramesStopped() {
    dispatchCurrentStep();
  }

  public void setSensorListening(boolean listening) {
    this.isOrientationEnabled = listening;
  }

  /**
   * In auto mode only the frame status counts; otherwise the QR must also match. decodeFrame
   * always passes IN_FRAME, so the result is true in auto mode and equals detected otherwise.
   */
  private boolean checkInFrame(boolean detected, FrameStatus frameStatus) {
    if (inAutoMode) {
      return frameStatus == FrameStatus.IN_FRAME;
    } else {
      return detected && frameStatus == FrameStatus.IN_FRAME;
    }
  }

  /**
   * Both answers clear detectedQr, so the next second-scan read is reported again.
   */
  private void handleChannelMessage(ApiResponse o) {
    if (o.getStatus()) {
      detectedQr = null;
      getView().onQrConfirmed();
    } else {
      getView().onWrongQr();
      detectedQr = null;
    }
  }

  public void setDetectedQr(String detectedQr) {
    if (this.detectedQr == null) {
      this.detectedQr = detectedQr;
      if (isRoomOpen()) {
        roomChannel.sendMessage(new ApiResponse(1, "didDetectQR", detectedQr));
      }
    }
  }

  /**
   * Each camera open re-runs the current step's setup.
   */
  @Override
  public void onCameraOpened(CameraOptions result) {
    dispatchCurrentStep();
  }

  /**
   * On flash steps the capture state is left as is, because the no-flash picture is taken next.
   * Other steps end the attempt and turn angle checking off before the picture is checked.
   */
  @Override
  public void onPictureTaken(PictureResult frame) {
    setLightReady(false);
    setFocused(false);
    view.stopCountdown();
    if (!isFlashStep()) {
      view.showProgressBar();
      resetCameraSettings();
      setCapturing(false);
      setAngleCheck(false);
    }
    handleFrame(frame);
  }

  public void onLightReading(float lightDiff) {
    LoggingHelper.d("yoav", "light: " + sensorHelper.getLightValue());
    lightReadings.add(String.valueOf(lightDiff));
  }

  @Override
  public void onCameraClosed() {
  }

  @Override
  public void onZoomChanged(float newValue, float[] bounds, PointF[] fingers) {

  }

  @Override
  public void onOrientationChanged(int orientation) {
  }

  @Override
  public void onAutoFocusStart(PointF point) {

  }

  @Override
  public void onCameraError(CameraException exception) {

  }

  @Override
  public void onVideoTaken(VideoResult event) {

  }

  @Override
  public void onExposureCorrectionChanged(float newValue, float[] bounds, PointF[] fingers) {

  }

  /**
   * Only the first successful focus during a capture counts: it sets isFocused and asks the device
   * to hide its QR. A failed focus before that restarts the capture, which clears the angle
   * history again.
   */
  @Override
  public void onAutoFocusEnd(boolean successful, PointF origin) {
    Log.e("Dana", "isFocused " + isFocused);
    if (successful && !isFocused && capturing) {
      isFocused = true;
      sendShouldHideQr();
    } else if (!successful && !isFocused && capturing) {
      Log.e("Dana", "isFocused " + isFocused + " refocusing");
      startCapture();
    }
  }

  /**
   * Only rising values are shown, and none once 99 has been stored; since the field starts at 0, a
   * first report of 0 is skipped.
   */
  @Override
  public void onProgress(int progress, int totalSteps, int ratio) {
    if (lastZoomLevel < progress && lastZoomLevel != 99) {
      lastZoomLevel = progress;
      view.showUploadProgress(progress, totalSteps, ratio);
    }
  }

  /**
   * The tilt guide always updates, but the step logic only sees readings while orientation
   * handling is on.
   */
  @Override
  public void onLevelChanged(LevelBubble levelBubble, float pitch, float roll, float tilt) {
    view.showTiltGuide(levelBubble, pitch, roll, tilt);
    Log.e("Dana", "Logs: pitch: " + pitch + " roll: " + roll);
    if (isOrientationEnabled)
      onOrientation(pitch, roll, tilt);
  }

  /**
   * Without angle checking, tilt matters only in the connection step before a room code exists.
   * The first in-bounds reading while the overlay is shown hides the overlay and starts the QR
   * scan.
   */
  private void onOrientation(float pitch, float roll, float tilt) {
    if (isAngleCheckEnabled) {
      handleAngles(pitch, roll, tilt);
    }else {
      if (getCurrentStep() == GuideStep.ON_CONNECTION_STEP) {
        if (qrCode == null || qrCode.isEmpty()) {
          if (view.isOverlayShown() && view.isWithinBounds(pitch, roll)) {
            view.setOverlayVisibility(View.GONE);
            view.startQrScan();
            Log.e("Dana", "checkAnglesFromOrientation: ");
            view.focusAtCenter();
          }
        }
      }
    }
  }

  /**
   * The crop region used by all three frame listeners; a new value applies to the next frame each
   * listener handles.
   */
  public void setFrameBounds(float left, float right, float top, float bottom, float width, float height) {
    RectF bounds = new RectF();
    bounds.left = left;
    bounds.right = right;
    bounds.top = top;
    bounds.bottom = bottom;
    frameBounds = new FrameBounds(width, height, bounds);
  }

  public void setAngleCheck(boolean angleCheck) {
    isAngleCheckEnabled = angleCheck;
  }

}
