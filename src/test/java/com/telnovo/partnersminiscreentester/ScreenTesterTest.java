/*
 * Drives MainActivity through its whole scan under Robolectric. Setup registers an accelerometer,
 * installs English translations, creates the activity and fires onCameraOpened on the screen's
 * DelegatingCameraListener. The helpers then push NV21 frames into the view's frame processors,
 * JPEG pictures into that listener, gravity readings into the shadow sensor and room messages
 * through a second Scaledrone client, with idle() after each so the screen's posted work runs
 * before the asserts. connect() and capture() are shared sequences that later tests chain. Private
 * fields of CameraView and of the fragment at R.id.root are read by reflection, so renaming them
 * breaks these tests only at run time.
 */
package com.telnovo.partnersminiscreentester;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.frame.ByteBufferFrameManager;
import com.otaliastudios.cameraview.frame.Frame;
import com.otaliastudios.cameraview.frame.FrameManager;
import com.otaliastudios.cameraview.frame.FrameProcessor;
import com.otaliastudios.cameraview.size.Size;
import com.scaledrone.lib.Listener;
import com.scaledrone.lib.Scaledrone;
import com.telnovo.partnersminiscreentester.activities.main_activity.MainActivity;
import com.telnovo.partnersminiscreentester.camera.callbacks.ScanPresenter;
import com.telnovo.partnersminiscreentester.camera.callbacks.flow.DelegatingCameraListener;
import com.telnovo.partnersminiscreentester.camera.callbacks.flow.GuideStep;
import com.telnovo.partnersminiscreentester.models.TranslationModel;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The tester screen as MainActivity shows it. The test plays the devices: the camera (frames and
 * pictures handed to what the screen registers on its CameraView), the gravity sensor, and the
 * tested device, a second client in the room named by the QR code.
 */
@Config(shadows = YuvImageJpeg.class)
public class ScreenTesterTest extends AppTestBase {
    /**
     * Shared by all instances; JUnit makes a new instance per test, so each test gets its own room
     * name (room-1, room-2 and so on) and no two tests in one run use the same room.
     */
    private static int rooms;
    private final String qr = "room-" + ++rooms;
    /**
     * Messages with sender 1 that the device client receives, each stored as its msg text plus a
     * space and the value when one is present, e.g. "didDetectQR room-3-new".
     */
    private final List<String> deviceInbox = new ArrayList<>();
    private TranslationModel texts;
    private MainActivity activity;
    private CameraView cameraView;
    private SensorManager sensorManager;
    private Scaledrone device;

    @Before
    public void openTesterScreen() throws Exception {
        // Robolectric's SensorManager starts with no sensors, so the accelerometer is added before
        // the activity is built.
        sensorManager = App.getInstance().getSystemService(SensorManager.class);
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        texts = englishTranslations();
        // Translations are set before the activity exists, so every explanation text compared
        // below comes from texts.
        App.getInstance().setTranslations(texts);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        cameraView = activity.findViewById(R.id.cameraView);
        // No camera runs on the host, so the test calls onCameraOpened itself, passing null
        // options.
        camera().onCameraOpened(null);
        idle();
    }

    private CameraListener camera() {
        // mListeners is CameraView's private listener list. The screen's DelegatingCameraListener
        // is picked from it, and Optional.get throws NoSuchElementException if none was
        // registered.
        List<CameraListener> listeners = ReflectionHelpers.getField(cameraView, "mListeners");
        return listeners.stream().filter(l -> l instanceof DelegatingCameraListener).findFirst().get();
    }

    private ScanPresenter presenter() {
        Object fragment = activity.getSupportFragmentManager().findFragmentById(R.id.root);
        // The presenter is the fragment's private field presenter2, read from the fragment in
        // R.id.root.
        return ReflectionHelpers.getField(fragment, "presenter2");
    }

    private String explanation() {
        return ((TextView) activity.findViewById(R.id.explanationText)).getText().toString();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** A gravity reading that puts the phone at the given pitch and roll, in degrees. */
    private void level(float pitch, float roll) {
        // With z = g, the values x = g·tan(roll) and y = g·tan(pitch) give back the angles as
        // atan(x / z) and atan(y / z). For example, pitch 20 gives y ≈ 9.81 × 0.364 ≈ 3.57 m/s².
        float z = SensorManager.GRAVITY_EARTH;
        send(sensorManager, Sensor.TYPE_ACCELEROMETER, (float) (z * Math.tan(Math.toRadians(roll))),
                (float) (z * Math.tan(Math.toRadians(pitch))), z);
        // idle() lets the screen react to the reading before the caller asserts.
        idle();
    }

    /** A 640x480 image with the QR code of the text, of the given side, in its centre. */
    private static Bitmap image(String text, int side) throws Exception {
        // The offsets 320 - side / 2 and 240 - side / 2 centre the code. Side 240 covers x 200 to
        // 439 and y 120 to 359, and side 460 covers y 10 to 469, so side must stay at most 480 to
        // fit the height.
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        // A null text leaves a plain white image, used for pictures that must show no code.
        if (text != null) {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
            for (int x = 0; x < side; x++) {
                for (int y = 0; y < side; y++) {
                    bitmap.setPixel(320 - side / 2 + x, 240 - side / 2 + y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
        }
        return bitmap;
    }

    /** A preview frame in NV21, as the camera hands it to frame processors. */
    private static Frame frame(String text) throws Exception {
        Bitmap bitmap = image(text, 240);
        // NV21 holds a luma plane of 640 × 480 = 307200 bytes followed by interleaved V and U
        // samples at quarter resolution (153600 bytes), 460800 bytes in all.
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        for (int i = 0; i < 640 * 480; i++) {
            // The image is only black and white, so its red channel equals its luminance and can
            // be copied straight into the Y plane.
            nv21[i] = (byte) Color.red(bitmap.getPixel(i % 640, i / 640));
        }
        // 128 is the neutral chroma value, so the frame is grey-scale like the image it came from.
        java.util.Arrays.fill(nv21, 640 * 480, nv21.length, (byte) 128);
        // The Frame is built and filled through reflection, with a one-frame
        // ByteBufferFrameManager, time 0, two zero ints, the 640 × 480 size and the NV21 format. A
        // change to the library's constructor or setContent signature fails here at run time.
        Frame frame = ReflectionHelpers.callConstructor(Frame.class,
                ClassParameter.from(FrameManager.class, new ByteBufferFrameManager(1, null)));
        ReflectionHelpers.callInstanceMethod(frame, "setContent", ClassParameter.from(Object.class, nv21),
                ClassParameter.from(long.class, 0L), ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0),
                ClassParameter.from(Size.class, new Size(640, 480)), ClassParameter.from(int.class, ImageFormat.NV21));
        return frame;
    }

    /** A JPEG picture, showing the QR code or not. */
    private static PictureResult picture(String text) throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // The code is drawn larger than in frames (460 pixels against 240) and compressed at JPEG
        // quality 90.
        image(text, 460).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // PictureResult is built from its Stub by reflection, carrying the JPEG bytes and a 640 ×
        // 480 size.
        PictureResult.Stub stub = ReflectionHelpers.callConstructor(PictureResult.Stub.class);
        stub.data = jpeg.toByteArray();
        stub.size = new Size(640, 480);
        return ReflectionHelpers.callConstructor(PictureResult.class, ClassParameter.from(PictureResult.Stub.class, stub));
    }

    private void showFrames(String text, int count) throws Exception {
        for (int i = 0; i < count; i++) {
            // The processor list is read again on every round because processors may be removed
            // between rounds, as the authQR test expects of secondFrameListener. Iterating a copy
            // keeps a processor that removes itself during process from breaking the loop with a
            // ConcurrentModificationException.
            List<FrameProcessor> processors = ReflectionHelpers.getField(cameraView, "mFrameProcessors");
            for (FrameProcessor processor : new ArrayList<>(processors)) {
                // Each processor gets a fresh Frame, so none sees a frame another processor has
                // already handled.
                processor.process(frame(text));
            }
            // idle() after every round lets the screen act on each read before the next one, which
            // the count of three reads depends on.
            idle();
        }
    }

    private void deviceJoins() {
        // The device joins the same channel as the app, read from R.string.room_channel_id, and
        // subscribes to the room named by qr, the text the frames carry.
        device = new Scaledrone(activity.getString(R.string.room_channel_id));
        device.connect(new Listener() {
            public void onOpen() {
            }

            public void onOpenFailure(Exception ex) {
            }

            public void onFailure(Exception ex) {
            }

            public void onClosed(String reason) {
            }
        });
        device.subscribe(qr, new com.scaledrone.lib.RoomListener() {
            public void onOpen(com.scaledrone.lib.Room room) {
            }

            public void onOpenFailure(com.scaledrone.lib.Room room, Exception ex) {
            }

            public void onMessage(com.scaledrone.lib.Room room, com.fasterxml.jackson.databind.JsonNode message, com.scaledrone.lib.Member member) {
                // Only sender 1 is recorded, so the device's own messages, sent with sender 0 by
                // default, never enter the inbox even if the room hands them back.
                if (message.get("sender").asInt() == 1) {
                    deviceInbox.add(message.get("msg").asText() + (message.hasNonNull("value") ? " " + message.get("value").asText() : ""));
                }
            }
        });
    }

    private void deviceSends(String msg, String value, boolean status) {
        // Sender 0 marks the device; the overload with a sender lets a test check that the screen
        // ignores messages marked otherwise.
        deviceSends(0, msg, value, status);
    }

    private void deviceSends(int sender, String msg, String value, boolean status) {
        // Each message carries sender, msg, status and value in that order; value is put even when
        // it is null.
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("sender", sender);
        message.put("msg", msg);
        message.put("status", status);
        message.put("value", value);
        device.publish(qr, message);
        // idle() after publishing gives the screen's message handling a chance to run before the
        // caller's next assert.
        idle();
    }

    /** Level, QR read three times, room joined, and the device's answer: the secondary step. */
    private void connect() throws Exception {
        // The first explanation is the tilt text, shown before any level reading or advance.
        assertEquals(texts.getBst_tilt_center_ball(), explanation());
        advance(1);
        level(0, 0);
        assertEquals(View.GONE, visibility(R.id.blackedScreen));
        assertEquals(texts.getBroken_screen_tester_running_0_instructions_txt(), explanation());
        deviceJoins();
        // Two reads of the code send nothing and the third one connects, so the screen needs three
        // reads of the same code.
        showFrames(qr, 2);
        assertTrue(deviceInbox.isEmpty());
        showFrames(qr, 1);
        assertEquals(texts.getBroken_screen_tester_running_1_connection_event(), explanation());
        assertEquals(List.of("didConnectRoom", "PING"), deviceInbox);
        // The device's value, room-42, is later expected as room_id in the upload record, so the
        // screen keeps it from this answer.
        deviceSends("didConnectRoom", "room-42", false);
        assertEquals(GuideStep.ON_SECONDERY_STEP_NO_FLASH, presenter().getCurrentStep());
        assertEquals(View.VISIBLE, visibility(R.id.level));
    }

    /** Countdown from the level (and the right QR, when frames are shown), focus, the QR hidden, then the shot. */
    private void capture(float pitch, String pictureText) throws Exception {
        // The countdown shows 5 one unit after the level reading, and a second unit passes before
        // the focus callback.
        level(pitch, 0);
        advance(1);
        assertEquals("5", ((TextView) activity.findViewById(R.id.countDown)).getText().toString());
        advance(1);
        // After the autofocus callback, the last message to the device must be shouldHideQR; the
        // device's didHideQR reply is sent before the picture is handed over.
        camera().onAutoFocusEnd(true, new PointF());
        idle();
        assertEquals("shouldHideQR", deviceInbox.get(deviceInbox.size() - 1));
        deviceSends("didHideQR", null, false);
        camera().onPictureTaken(picture(pictureText));
        idle();
    }

    @Test
    public void connectsToTheRoomOfTheScannedQrAndLosesItWhenThePongsStop() throws Exception {
        connect();
        // Pongs come at 0 and at 20 units. Then 33 more units pass without a dialog and the 34th
        // shows it, so the limit counts from the last pong and lies between 33 and 34 units.
        deviceSends("PONG", null, false);
        advance(20);
        deviceSends("PONG", null, false);
        advance(33);
        assertNull(shownDialog());
        advance(1);
        assertEquals(texts.getBroken_screen_tester_dialog_title_device_connection_lost_txt(), title(shownDialog()));
        click(shownDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRoomConnectionThatKeepsClosingIsRetriedFiveTimesThenGivenUp() throws Exception {
        // No device joins here. Each closeChannel followed by 4 units is retried without a dialog,
        // and the sixth close, after five retries, gives the connection-lost dialog.
        advance(1);
        level(0, 0);
        showFrames(qr, 3);
        for (int retry = 1; retry <= 5; retry++) {
            presenter().closeChannel();
            advance(4);
            assertNull(shownDialog());
        }
        presenter().closeChannel();
        advance(4);
        assertEquals(texts.getBroken_screen_tester_dialog_title_device_connection_lost_txt(), title(shownDialog()));
    }

    @Test
    public void aPictureStillShowingTheQrIsRejectedAndACleanOneMovesToTheTopScan() throws Exception {
        connect();
        showFrames(qr, 1);
        // A picture that still shows the code is refused with the fraud text; the step stays the
        // same and no didTakeImage is sent.
        capture(0, qr);
        assertEquals(texts.getBst_fraud_msg_img_qr_detect(), explanation());
        assertEquals(GuideStep.ON_SECONDERY_STEP_NO_FLASH, presenter().getCurrentStep());
        assertFalse(deviceInbox.contains("didTakeImage"));

        // One unit later the tilt text is back and the capture can be tried again.
        advance(1);
        assertEquals(texts.getBst_tilt_center_ball(), explanation());
        showFrames(qr, 1);
        // With a clean picture the step moves to the flash last step, didTakeImage reaches the
        // device and blackedScreen is shown again.
        capture(0, null);
        assertEquals(GuideStep.ON_LAST_STEP_FLASH, presenter().getCurrentStep());
        assertTrue(deviceInbox.contains("didTakeImage"));
        assertEquals(View.VISIBLE, visibility(R.id.blackedScreen));
    }

    @Test
    public void theTopScanPairIsUploadedWithTheFrontShotAndTheVerdictShown() throws Exception {
        connect();
        showFrames(qr, 1);
        capture(0, null);
        // The second capture, at pitch 20, moves from the flash last step to the no-flash one. The
        // third picture is handed over directly, without a countdown, and starts the upload.
        capture(20, null);
        assertEquals(GuideStep.ON_LAST_STEP_NO_FLASH, presenter().getCurrentStep());
        camera().onPictureTaken(picture(null));
        idle();
        assertTrue(deviceInbox.contains("didStartUpload"));
        assertEquals(View.VISIBLE, visibility(R.id.percents));
        assertTrue(((TextView) activity.findViewById(R.id.percents)).getText().toString().endsWith("%"));

        // The backend stub records text fields plus a files list with one stored path per file
        // part, so three paths mean the upload carried three pictures.
        Map<String, Object> upload = backend.uploads().get(backend.uploads().size() - 1);
        assertEquals(qr, upload.get("qr_code"));
        assertEquals("room-42", upload.get("room_id"));
        assertEquals(3, ((List<?>) upload.get("files")).size());
        assertNull(shownDialog());
        // The finish dialog appears one unit after the upload, not at once.
        advance(1);
        assertEquals(texts.getBroken_screen_tester_finish_alert_title(), title(shownDialog()));
        assertEquals(texts.getBroken_screen_tester_finish_alert_subtitle(), message(shownDialog()));
        click(shownDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theQrCountStartsAgainForAnotherCode() throws Exception {
        advance(1);
        level(0, 0);
        deviceJoins();
        // Two reads of another code and then two of qr send nothing: a change of code restarts the
        // count, and only a third read of qr in a row connects.
        showFrames("another-room", 2);
        showFrames(qr, 2);
        assertTrue(deviceInbox.isEmpty());
        showFrames(qr, 1);
        assertEquals(List.of("didConnectRoom", "PING"), deviceInbox);
    }

    @Test
    public void roomMessagesCountOnlyFromTheDeviceAndAreRoutedByText() throws Exception {
        advance(1);
        level(0, 0);
        deviceJoins();
        showFrames(qr, 3);
        // A didConnectRoom marked with sender 1, and one with an empty value, both leave the step
        // at the connection step.
        deviceSends(1, "didConnectRoom", "room-42", false);
        deviceSends("didConnectRoom", "", false);
        assertEquals(GuideStep.ON_CONNECTION_STEP, presenter().getCurrentStep());
        // userDidMove and doneMoving switch the explanation between the keep-flat text and the
        // tilt text.
        deviceSends("userDidMove", null, false);
        assertEquals(texts.getBst_keep_on_flat_surface(), explanation());
        deviceSends("doneMoving", null, false);
        assertEquals(texts.getBst_tilt_center_ball(), explanation());
        deviceSends("didConnectRoom", "room-42", false);
        assertEquals(GuideStep.ON_SECONDERY_STEP_NO_FLASH, presenter().getCurrentStep());

        String newQr = qr + "-new";
        // After didSetNewQR, three reads of a new code are reported to the device as didDetectQR
        // with the code as its value.
        deviceSends("didSetNewQR", null, false);
        showFrames(newQr, 3);
        assertEquals("didDetectQR " + newQr, deviceInbox.get(deviceInbox.size() - 1));
        // An authQR with status false keeps reading going: the next frame again reports
        // didDetectQR.
        deviceSends("authQR", null, false);
        showFrames(newQr, 1);
        assertEquals("didDetectQR " + newQr, deviceInbox.get(deviceInbox.size() - 1));
        Object fragment = activity.getSupportFragmentManager().findFragmentById(R.id.root);
        // The fragment's countdownTimer is kept before the positive authQR, so the assert below
        // can see it replaced by a new object.
        Object countdown = ReflectionHelpers.getField(fragment, "countdownTimer");
        // An authQR with status true removes secondFrameListener from the camera's processors and
        // replaces the fragment's countdown timer.
        deviceSends("authQR", null, true);
        List<?> processors = ReflectionHelpers.getField(cameraView, "mFrameProcessors");
        assertFalse(processors.contains(presenter().secondFrameListener));
        assertNotSame(countdown, ReflectionHelpers.getField(fragment, "countdownTimer"));
    }

    @Test
    public void anUploadTheBackendFindsInvalidShowsTheFailTexts() throws Exception {
        connect();
        java.io.File notAPicture = java.io.File.createTempFile("snap", ".jpg");
        java.nio.file.Files.write(notAPicture.toPath(), "not a picture".getBytes());
        // uploadImages is called directly with a text file named .jpg. The backend stub's upload
        // check wants JPEG bytes starting with 0xFF 0xD8, finds none and answers invalid, which
        // the screen shows as the fail dialog.
        presenter().uploadImages(qr, new ArrayList<>(List.of(notAPicture)));
        advance(1);
        assertEquals(texts.getBroken_screen_tester_finish_fail_title(), title(shownDialog()));
        assertEquals(texts.getBroken_screen_tester_finish_fail_msg(), message(shownDialog()));
    }
}
