/*
 * Unit checks of separate rules. Translation fallbacks are parsed with Gson, guide-step indexing
 * and order run on a ScanPresenter, and a CountdownTimer is driven by the base class's advance.
 * Progress comes from a FileUploadBody, and the private sample-size rule is called by reflection.
 * Link handling is seen through the registrations the backend stub records, and a LevelController
 * is fed by Robolectric shadow sensors. Within a test, only data written with write and stored
 * preferences carry over from one call to the next.
 */
package com.telnovo.partnersminiscreentester;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.google.gson.Gson;
import com.telnovo.partnersminiscreentester.activities.activity_splash.SplashActivity;
import com.telnovo.partnersminiscreentester.camera.callbacks.ScanPresenter;
import com.telnovo.partnersminiscreentester.camera.callbacks.flow.GuideStep;
import com.telnovo.partnersminiscreentester.models.TranslationModel;
import com.telnovo.partnersminiscreentester.utilities.CountdownTimer;
import com.telnovo.partnersminiscreentester.utilities.FileUploadBody;
import com.telnovo.partnersminiscreentester.utilities.leveling.controller.LevelBubble;
import com.telnovo.partnersminiscreentester.utilities.leveling.controller.LevelController;
import com.telnovo.partnersminiscreentester.utilities.leveling.sensor.SensorType;
import com.telnovo.partnersminiscreentester.utilities.preferences.PreferenceHelper;
import com.telnovo.partnersminiscreentester.utilities.sensors.level.SensorListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okio.Buffer;

public class RulesTest extends AppTestBase {

    @Test
    public void translationsFallBackToTheirKeyWhenMissingOrEmpty() {
        // The JSON sets one key to an empty string and leaves bst_tilt_center_ball out, so the
        // asserts cover both fallbacks: an empty value and a missing key each read back as the
        // key's own name.
        TranslationModel model = new Gson().fromJson("{\"bst_finish_title\": \"Done\", \"bst_finish_uploading\": \"\","
                + " \"global_go_to_store_text\": \"Store\"}", TranslationModel.class);
        assertEquals("Done", model.getBst_finish_title());
        assertEquals("bst_finish_uploading", model.getBst_finish_uploading());
        assertEquals("bst_tilt_center_ball", model.getBst_tilt_center_ball());
        assertEquals("Store", model.getGlobal_go_to_store_text());
        // A model built without Gson falls back as well, but its store text falls back to
        // bst_go_to_store_btn, not to a name matching the getter, so the fallback key is not
        // always derived from the getter's name.
        assertEquals("bst_go_to_store_btn", new TranslationModel().getGlobal_go_to_store_text());
    }

    @Test
    public void stepsFollowTheirIndicesAndTheLastWrapsToTheConnection() {
        // Every step must round-trip through its own index; an index with no step, such as -1,
        // gives ON_CONNECTION_STEP.
        for (GuideStep step : GuideStep.values()) {
            assertEquals(step, GuideStep.fromIndex(step.getIndex()));
        }
        assertEquals(GuideStep.ON_CONNECTION_STEP, GuideStep.fromIndex(-1));
        // Both constructor arguments are null and only setCurrentStep, advanceStep and
        // getCurrentStep are used, so step changes are expected to work without them.
        ScanPresenter presenter = new ScanPresenter(null, null);
        // The no-flash secondary step is followed by the flash variant of the last step, and the
        // no-flash last step wraps back to the connection step.
        presenter.setCurrentStep(GuideStep.ON_SECONDERY_STEP_NO_FLASH);
        presenter.advanceStep();
        assertEquals(GuideStep.ON_LAST_STEP_FLASH, presenter.getCurrentStep());
        presenter.setCurrentStep(GuideStep.ON_LAST_STEP_NO_FLASH);
        presenter.advanceStep();
        assertEquals(GuideStep.ON_CONNECTION_STEP, presenter.getCurrentStep());
    }

    @Test
    public void countdownTicksDownEverySecondThenFinishesAndAStopEndsItUnfinished() {
        List<Long> ticks = new ArrayList<>();
        // onFinish adds 0 to the same list, so a finished run reads 3, 2, 1, 0 and a stopped run
        // ends without the 0.
        CountdownTimer timer = new CountdownTimer(3, TimeUnit.SECONDS) {
            public void onTick(long tick) {
                ticks.add(tick);
            }

            public void onFinish() {
                ticks.add(0L);
            }
        };
        timer.start();
        assertTrue(timer.isRunning());
        advance(3);
        assertEquals(List.of(3L, 2L, 1L, 0L), ticks);
        assertTrue(timer.isFinished());
        assertFalse(timer.isRunning());

        // The same timer object is started a second time, so start must be usable again after a
        // finish.
        ticks.clear();
        timer.start();
        advance(1);
        // After stop, three more units of advance add nothing and isFinished stays false: a stop
        // is not a finish.
        timer.stop();
        advance(3);
        assertEquals(List.of(3L), ticks);
        assertFalse(timer.isFinished());
    }

    @Test
    public void uploadBodyWritesTheFileAndReportsProgressAfterEachChunk() throws Exception {
        File file = File.createTempFile("snap", ".jpg");
        // Only the length matters here; the 4096 bytes are all zero.
        Files.write(file.toPath(), new byte[4096]);
        List<Integer> progress = new ArrayList<>();
        // Only the percent is kept; the attempts and total arguments are ignored by this listener.
        FileUploadBody body = new FileUploadBody(file, (percent, attempts, total) -> progress.add(percent));
        Buffer sink = new Buffer();
        body.writeTo(sink);
        // Progress is checked only after idle(), so the callbacks may be posted to the looper
        // rather than called inside writeTo.
        idle();
        assertEquals(4096, sink.size());
        assertEquals(4096, body.contentLength());
        // The type is reported as image/jpg even though the file holds only zero bytes.
        assertEquals("image/jpg", body.contentType().toString());
        // Two reports, 50 then 100, mean the 4096 bytes go out in two chunks of 2048: 2048 / 4096
        // = 50% and 4096 / 4096 = 100%.
        assertEquals(List.of(50, 100), progress);
    }

    @Test
    public void sampleSizeDoublesUntilBothSidesFallBelowTheirLimits() {
        // For 4000x3000 against 2000x1500, one halving gives 2000x1500, which is not below the
        // limits, so the size doubles again to 4 (1000x750). Against 2001x1501 one halving is
        // already below both, giving 2. At 1000x800 the image is already below, giving 1.
        assertEquals(4, sampleSize(4000, 3000, 2000, 1500));
        assertEquals(2, sampleSize(4000, 3000, 2001, 1501));
        assertEquals(1, sampleSize(1000, 800, 2000, 1500));
    }

    /**
     * computeSampleSize is private in ScanPresenter and is reached by name through reflection, so
     * renaming it or changing its four int parameters fails here at run time, not at compile time.
     */
    private static int sampleSize(int width, int height, int maxWidth, int maxHeight) {
        return ReflectionHelpers.callStaticMethod(ScanPresenter.class, "computeSampleSize",
                ClassParameter.from(int.class, width), ClassParameter.from(int.class, height),
                ClassParameter.from(int.class, maxWidth), ClassParameter.from(int.class, maxHeight));
    }

    @Test
    public void linkDataCountsOnlyWithACompanyAndRegistersOnlyWithAPhone() throws Exception {
        write("links.json", "{\"127.0.0.1\": {\"extra_data\": {\"phoneID\": \"no-company\", \"hash\": \"h\"}}}");
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        idle();
        // Without a company, neither a registration for that phone nor a stored companyID is
        // expected.
        assertFalse(backend.registrations().stream().anyMatch(r -> "no-company".equals(r.get("phoneId"))));
        assertFalse(PreferenceHelper.hasKey("companyID"));

        // The test depends on mixed spellings: companyId and phoneID in the link data, phoneId in
        // the recorded registration, and companyID as the preference key.
        write("links.json", "{\"127.0.0.1\": {\"extra_data\": {\"companyId\": \"551\", \"phoneID\": \"linked\", \"hash\": \"h\"}}}");
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        idle();
        assertTrue(backend.registrations().stream().anyMatch(r -> "linked".equals(r.get("phoneId"))));
        assertEquals("551", PreferenceHelper.getString("companyID"));
    }

    @Test
    public void levelReadsDegreesAgainstItsTargetAndLightAsChanges() {
        SensorManager sensors = App.getInstance().getSystemService(SensorManager.class);
        // Robolectric's SensorManager starts with no sensors, so the accelerometer and the light
        // sensor are added before the controller is created.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
        LevelController controller = SensorType.ACCELEROMETER.createController(Robolectric.buildActivity(Activity.class).get());
        List<Float> readings = new ArrayList<>();
        controller.bind(new SensorListener() {
            public void onLevelChanged(LevelBubble bubble, float pitch, float roll, float tilt) {
                readings.add(pitch);
                readings.add(roll);
                readings.add(tilt);
            }

            public void onLightReading(float lightDiff) {
                readings.add(lightDiff);
            }
        });
        // setLevel(0, 20) sets a target. The reading below has y / z = tan 20°, about 3.57 / 9.81,
        // which is a 20° tilt. The test expects pitch and roll of 0 and tilt 20, so pitch and roll
        // are read against the target while tilt is the measured angle.
        controller.setLevel(0, 20);
        float g = SensorManager.GRAVITY_EARTH;
        send(sensors, Sensor.TYPE_ACCELEROMETER, 0, (float) (g * Math.tan(Math.toRadians(20))), g);
        // Light values 10 then 30 are expected to arrive as changes: 10 - 0 = 10, then 30 - 10 =
        // 20. getLightValue keeps the last raw value, 30.
        send(sensors, Sensor.TYPE_LIGHT, 10, 0, 0);
        send(sensors, Sensor.TYPE_LIGHT, 30, 0, 0);
        assertEquals(0, readings.get(0), 0.01);
        assertEquals(0, readings.get(1), 0.01);
        assertEquals(20, readings.get(2), 0.01);
        assertEquals(List.of(10f, 20f), readings.subList(3, 5));
        assertEquals(30, controller.getLightValue(), 0);

        // After stop no listener call is expected: the light reading of 50 leaves the list at five
        // entries.
        controller.stop();
        send(sensors, Sensor.TYPE_LIGHT, 50, 0, 0);
        assertEquals(5, readings.size());
    }
}
