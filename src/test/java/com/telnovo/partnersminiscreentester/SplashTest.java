/*
 * Launches SplashActivity under different intents, backend link data, stored companies and network
 * states. Each test checks what it registers, which company and translations it settles on, and
 * which dialog or permission request follows. launch runs the full lifecycle with setup and then
 * idle(), so posted work has run before the asserts. The tests use cameraAsked as the mark that
 * the splash got past loading.
 */
package com.telnovo.partnersminiscreentester;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.telnovo.partnersminiscreentester.activities.activity_splash.SplashActivity;
import com.telnovo.partnersminiscreentester.activities.main_activity.MainActivity;
import com.telnovo.partnersminiscreentester.utilities.preferences.PreferenceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;

public class SplashTest extends AppTestBase {

    private SplashActivity launch(Intent intent) {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, intent).setup();
        idle();
        return controller.get();
    }

    private static boolean cameraAsked(SplashActivity activity) {
        // The null check covers a launch that requested no permission at all; only the first
        // requested permission is compared.
        return shadowOf(activity).getLastRequestedPermission() != null
                && shadowOf(activity).getLastRequestedPermission().requestedPermissions[0].equals(Manifest.permission.CAMERA);
    }

    @Test
    public void launchLinkRegistersStoresCompanyLoadsTranslationsAndEntersAfterCameraGrant() throws Exception {
        SplashActivity activity = launch(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://link.example/start?companyID=551&phoneID=phone-7&hash=h1")));

        // The link's query values become the registration's phoneId with an app field of
        // companion, and companyID is stored as a preference.
        assertTrue(backend.registrations().stream().anyMatch(r -> "phone-7".equals(r.get("phoneId")) && "companion".equals(r.get("app"))));
        assertEquals("551", PreferenceHelper.getString("companyID"));
        assertEquals(englishTranslations().getBst_finish_title(), App.getInstance().getTranslations().getBst_finish_title());
        assertTrue(cameraAsked(activity));

        // The grant is handed in directly with request code 11335, so the activity's result
        // handling is expected to accept that code, start MainActivity and finish.
        activity.onRequestPermissionsResult(11335, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutLinkTheBackendLinkDataThenTheStoredCompanyThenTheDefaultIsLoaded() throws Exception {
        // A copy of company 551's English file with a changed finish title makes company 777's
        // translations distinguishable from the defaults.
        String english = new String(Files.readAllBytes(dataDir.resolve("translations/551_en.json")));
        write("translations/777_en.json", english.replaceFirst("\"bst_finish_title\": \"[^\"]*\"", "\"bst_finish_title\": \"company 777\""));
        write("links.json", "{\"127.0.0.1\": {\"extra_data\": {\"companyId\": \"777\"}}}");
        launch(new Intent(Intent.ACTION_MAIN));
        assertEquals("company 777", App.getInstance().getTranslations().getBst_finish_title());
        assertEquals("777", PreferenceHelper.getString("companyID"));

        // With no link data, the stored 777 is used again.
        write("links.json", "{}");
        launch(new Intent(Intent.ACTION_MAIN));
        assertEquals("company 777", App.getInstance().getTranslations().getBst_finish_title());

        // An empty stored company falls through to the English defaults.
        PreferenceHelper.put("companyID", "");
        launch(new Intent(Intent.ACTION_MAIN));
        assertEquals(englishTranslations().getBst_finish_title(), App.getInstance().getTranslations().getBst_finish_title());
    }

    @Test
    public void companyWithoutTranslationsEndsInServerErrorWhoseRetryLooksTheLinkUpAgainAndCancelFinishes() throws Exception {
        // There is no translations file for 404, and the backend stub answers 404 for a missing
        // file. The splash turns that into the server-error dialog and asks for no camera.
        PreferenceHelper.put("companyID", "404");
        SplashActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        assertEquals(activity.getString(R.string.couldnt_connect_to_server_title), title(shownDialog()));
        assertTrue(!cameraAsked(activity));

        // Retry looks the link up again, so new link data naming 551 lets loading succeed and the
        // camera be asked for.
        write("links.json", "{\"127.0.0.1\": {\"extra_data\": {\"companyId\": \"551\"}}}");
        click(shownDialog(), DialogInterface.BUTTON_POSITIVE);
        assertNull(shownDialog());
        assertTrue(cameraAsked(activity));

        // Same failure again, this time for the cancel path: the negative button finishes the
        // activity.
        PreferenceHelper.put("companyID", "404");
        write("links.json", "{}");
        activity = launch(new Intent(Intent.ACTION_MAIN));
        click(shownDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineShowsNoInternetWhoseRetryGoesOnOnceOnlineAndCancelFinishes() {
        setOnline(false);
        SplashActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        assertEquals(activity.getString(R.string.no_internet_title), title(shownDialog()));

        // Retry is pressed only after going online, so the connectivity check is expected to run
        // again on retry.
        setOnline(true);
        click(shownDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(cameraAsked(activity));

        setOnline(false);
        activity = launch(new Intent(Intent.ACTION_MAIN));
        click(shownDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }
}
