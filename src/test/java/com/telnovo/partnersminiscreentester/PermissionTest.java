/*
 * Drives camera-permission denials in SplashActivity and in the screen's PermissionFragment.
 * Whether the platform would show a rationale decides the outcome: with one the splash asks again,
 * and without one a settings dialog offers the app's details page or cancel. Cancel finishes the
 * splash but only closes the fragment's dialog, and the fragment ignores results under the
 * splash's request code.
 */
package com.telnovo.partnersminiscreentester;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AlertDialog;

import com.telnovo.partnersminiscreentester.activities.activity_splash.SplashActivity;
import com.telnovo.partnersminiscreentester.activities.main_activity.MainActivity;
import com.telnovo.partnersminiscreentester.models.TranslationModel;
import com.telnovo.partnersminiscreentester.fragments.base.PermissionFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class PermissionTest extends AppTestBase {
    private static final String[] CAMERA = {Manifest.permission.CAMERA};
    private static final int[] DENIED = {PackageManager.PERMISSION_DENIED};

    private static void rationale(boolean show) {
        // True stands for a plain denial, false for one the user has made permanent.
        shadowOf(App.getInstance().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, show);
    }

    /**
     * Message, settings button and cancel button must show the translation texts.
     */
    private static void assertSettingsDialog(AlertDialog dialog, TranslationModel texts) {
        assertEquals(texts.getBst_must_allow_permission_msg(), message(dialog));
        assertEquals(texts.getGlobal_go_to_settings_text(), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(texts.getGlobal_btn_cancel_txt(), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    public void splashAsksAgainAfterRationaleAndShowsSettingsWhenDeniedForGood() throws Exception {
        TranslationModel texts = englishTranslations();
        App.getInstance().setTranslations(texts);
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        // Kept to tell a fresh request apart from the first one below.
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();

        rationale(true);
        activity.onRequestPermissionsResult(11335, CAMERA, DENIED);
        // A different request object means the splash asked again rather than showing the dialog.
        assertNotSame(first, shadowOf(activity).getLastRequestedPermission());
        assertNull(shownDialog());

        rationale(false);
        activity.onRequestPermissionsResult(11335, CAMERA, DENIED);
        assertSettingsDialog(shownDialog(), texts);
        click(shownDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        // The settings intent's data is the package URI, whose scheme-specific part is the package
        // name.
        assertEquals(activity.getPackageName(), settings.getData().getSchemeSpecificPart());
        assertFalse(activity.isFinishing());

        // A further permanent denial shows the dialog again, and its cancel ends the splash.
        activity.onRequestPermissionsResult(11335, CAMERA, DENIED);
        click(shownDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fragmentShowsSettingsWhenDeniedForGoodAndItsCancelKeepsTheScreen() throws Exception {
        TranslationModel texts = englishTranslations();
        App.getInstance().setTranslations(texts);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        PermissionFragment fragment = (PermissionFragment) activity.getSupportFragmentManager().findFragmentById(R.id.root);

        rationale(true);
        // 11336 is the code the fragment answers to; with a rationale it shows no dialog.
        fragment.onRequestPermissionsResult(11336, CAMERA, DENIED);
        assertNull(shownDialog());

        rationale(false);
        // A result under the splash's code 11335 changes nothing here, even for a permanent
        // denial.
        fragment.onRequestPermissionsResult(11335, CAMERA, DENIED);
        assertNull(shownDialog());
        fragment.onRequestPermissionsResult(11336, CAMERA, DENIED);
        assertSettingsDialog(shownDialog(), texts);
        // Here cancel only closes the dialog and the activity keeps running, unlike on the splash.
        click(shownDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertNull(shownDialog());
        assertFalse(activity.isFinishing());

        fragment.onRequestPermissionsResult(11336, CAMERA, DENIED);
        click(shownDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
    }
}
