/*
 * Checks that MainActivity shows the tester screen and the dev-mode label, and that tapping the
 * label switches to the dev backend. After the tap the flag is set, the app restarts at the splash
 * in a cleared task, and a fresh backend client sends its requests under the dev path.
 */
package com.telnovo.partnersminiscreentester;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.telnovo.partnersminiscreentester.activities.activity_splash.SplashActivity;
import com.telnovo.partnersminiscreentester.activities.main_activity.MainActivity;
import com.telnovo.partnersminiscreentester.camera.callbacks.ScreenTesterFragment;
import com.telnovo.partnersminiscreentester.utilities.resources.ResourceHandle;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainScreenTest extends AppTestBase {

    @Test
    public void showsTheTesterScreenAndTheDevModeLabelWhoseTapRestartsOnTheDevBackend() throws Exception {
        App.getInstance().setTranslations(englishTranslations());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();

        // The root fragment is also found under the tag "TesterKey{}", the text the generated
        // TesterKey's toString returns.
        assertSame(activity.getSupportFragmentManager().findFragmentById(R.id.root),
                activity.getSupportFragmentManager().findFragmentByTag("TesterKey{}"));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.root) instanceof ScreenTesterFragment);
        TextView label = activity.findViewById(R.id.debugDevModeTv);
        // AppTestBase clears the dev flag before every test, hence false.
        assertEquals("isDevMode: false", label.getText().toString());

        ResourceHandle before = App.getInstance().getResourceHandle();
        label.performClick();
        assertTrue(App.analyticsDisabled);
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(activity.isFinishing());

        assertNotSame(before, App.getInstance().getResourceHandle());
        // The RxJava 2 adapter's calls run on the subscribing thread, so blockingGet waits for the
        // real request to BackendStub; the recorded path carries the dev base URL's prefix.
        App.getInstance().getResourceHandle().sendRegistrationStarted("dev-phone", "companion").blockingGet();
        assertTrue(backend.registrations().stream().anyMatch(r -> "dev-phone".equals(r.get("phoneId"))
                && "/dev/registration/started".equals(r.get("path"))));
    }
}
