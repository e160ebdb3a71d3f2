/*
 * Base for the Robolectric tests. Before each test it makes sure BackendStub serves a temporary
 * folder seeded with the English translations, and it resets links.json. It also runs io-scheduler
 * work on the calling thread, puts computation timers on a TestScheduler and selects the non-dev
 * base URL; the Rx hooks are reset after each test. The helpers write backend data, set
 * connectivity, send sensor readings, drive the looper and clock, and work the showing dialog.
 */
package com.telnovo.partnersminiscreentester;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.telnovo.partnersminiscreentester.models.TranslationModel;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import backend.BackendStub;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

/**
 * Runs the app against the backend stand-in on the port of its base-URL setting, with network and
 * file work on the calling thread and the timers on a clock the test moves.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static BackendStub backend;
    protected static Path dataDir;
    protected final TestScheduler clock = new TestScheduler();

    @Before
    public void startBackend() throws IOException {
        // The server and folder sit in static fields and are made only while the field is null, so
        // tests that share them reuse one server.
        if (backend == null) {
            dataDir = Files.createTempDirectory("backend");
            Files.createDirectories(dataDir.resolve("translations"));
            Path translations = Paths.get("stubs/backend/data/translations/551_en.json");
            Files.copy(translations, dataDir.resolve("translations/551_en.json"));
            backend = new BackendStub(8089, dataDir);
            backend.start();
        }
        // Rewritten for every test so link data left by an earlier test does not carry over.
        write("links.json", "{}");
        // Trampoline runs io work at once on the subscribing thread, so a request has finished
        // when the call that made it returns.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // Timers on the computation scheduler stand still until advance moves this clock.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        App.analyticsDisabled = false;
    }

    @After
    public void resetRx() {
        // Puts the real schedulers back so the hooks don't leak into other tests.
        RxJavaPlugins.reset();
    }

    protected static void write(String name, String text) throws IOException {
        Files.write(dataDir.resolve(name), text.getBytes(StandardCharsets.UTF_8));
    }

    protected static TranslationModel englishTranslations() throws IOException {
        String json = new String(Files.readAllBytes(dataDir.resolve("translations/551_en.json")), StandardCharsets.UTF_8);
        // Parsed from the same copy BackendStub was given, so assertions compare against the texts
        // the app received.
        return new Gson().fromJson(json, TranslationModel.class);
    }

    protected static void setOnline(boolean online) {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A null active network reads as offline.
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** A reading of the device's sensor of that type, handed to its listeners. */
    protected static void send(SensorManager sensors, int type, float x, float y, float z) {
        // send(sensors, Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81f) gives a bound LevelController flat
        // readings: pitch, roll and tilt of 0.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(type)).setValues(new float[]{x, y, z}).setTimestamp(1).build());
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the timers' clock on a second at a time, running what each second posts. */
    protected void advance(int seconds) {
        for (int i = 0; i < seconds; i++) {
            // One second per tick with an idle after each, so work a tick posts to the main thread
            // runs before the next tick; advance(3) gives three ticks and three idles.
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            idle();
        }
    }

    protected static AlertDialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog is cast to AlertDialog, so the helpers below expect the app's dialogs
        // to be of that type.
        return dialog != null && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    protected static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    protected static String title(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    protected static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idles so whatever the click posts to the main looper has run before the test checks
        // again.
        idle();
    }
}
