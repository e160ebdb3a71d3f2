/*
 * Runs the app once end to end under Robolectric and prints what it shows. start runs BackendStub
 * on the data folder and gives the emulated device a back camera with recording profiles and an
 * accelerometer. It then opens SplashActivity as the launcher would and grants the camera
 * permission it asks for. Last it opens the MainActivity the splash starts and waits for the first
 * guide instruction.
 */
package com.telnovo.partnersminiscreentester;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.CamcorderProfile;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.telnovo.partnersminiscreentester.activities.activity_splash.SplashActivity;
import com.telnovo.partnersminiscreentester.activities.main_activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import backend.BackendStub;

/**
 * The start: the backend stand-in, then the app from its launcher on a device with a back camera
 * and a gravity sensor, printing what it shows. Run by the README's start command, not by mvn test.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    private static void show(String what) {
        System.out.println("APP | " + what);
    }

    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // At most 300 rounds with a 50 ms sleep each, about 15 seconds plus idling; the sleep
        // gives work on other threads, such as network calls, time to post back.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Checked once more after the loop, so a condition met in the last round still passes;
        // otherwise the message names the stage.
        assertTrue("the app did not get to: " + what, condition.getAsBoolean());
    }

    private static void showDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            // Alert-style dialogs have this message view; for any other dialog the dialog itself
            // is printed.
            TextView message = dialog.findViewById(android.R.id.message);
            show("dialog: " + (message != null ? message.getText() : dialog));
        }
    }

    @Test
    public void start() throws Exception {
        // Started before any activity so the splash's first requests find it; AppTestBase uses the
        // same port.
        BackendStub backend = new BackendStub(8089, Paths.get("stubs/backend/data"));
        backend.start();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        for (int quality : new int[]{CamcorderProfile.QUALITY_HIGH, CamcorderProfile.QUALITY_LOW,
                CamcorderProfile.QUALITY_480P, CamcorderProfile.QUALITY_720P}) {
            // The same profile is added for every quality, so whichever of these the camera code
            // asks for on camera 0 is found.
            ShadowCamcorderProfile.addProfile(0, quality, ShadowCamcorderProfile.createProfile(
                    30, 2, 3, 2, 1000000, 30, 640, 480, 3, 128000, 1, 44100));
        }
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        // Without this, a LevelController built for the accelerometer would get no sensor and
        // report isAvailable false.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        show("splash: " + splash.getTitle() + ", loader " + splash.findViewById(R.id.loader).getClass().getSimpleName());
        waitFor("the camera request", () -> shadowOf(splash).getLastRequestedPermission() != null);
        showDialog();
        show("translations loaded, e.g. \"" + App.getInstance().getTranslations().getBst_finish_title() + "\"");
        show("asks for " + shadowOf(splash).getLastRequestedPermission().requestedPermissions[0] + ": granted");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Returns the grant under the request code the splash uses, as PermissionTest also does;
        // the splash then starts its next activity.
        splash.onRequestPermissionsResult(11335, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});

        Intent next = shadowOf(splash).getNextStartedActivity();
        show("opens " + next.getComponent().getShortClassName());
        // Built from the intent the splash started, so MainActivity gets the same extras.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TextView explanation = main.findViewById(R.id.explanationText);
        // Passes once the instruction shows the tilt-the-ball translation, which the first guide
        // step sets.
        waitFor("the first step", () -> App.getInstance().getTranslations().getBst_tilt_center_ball().equals(explanation.getText().toString()));
        show("screen: " + main.getSupportFragmentManager().findFragmentById(R.id.root).getClass().getSimpleName()
                + ", label \"" + ((TextView) main.findViewById(R.id.debugDevModeTv)).getText() + "\"");
        show("camera open: " + ((com.otaliastudios.cameraview.CameraView) main.findViewById(R.id.cameraView)).isOpened());
        show("overlay shown: " + (main.findViewById(R.id.blackedScreen).getVisibility() == View.VISIBLE)
                + ", level guide shown: " + (main.findViewById(R.id.level).getVisibility() == View.VISIBLE));
        show("instruction: " + explanation.getText());
        showDialog();
        backend.stop();
    }
}
