/*
 * Base activity for the app's screens that also runs a runtime-permission flow. requestPermission
 * asks for one permission at a time, and onRequestPermissionsResult routes the answer in one of
 * three ways: a grant goes to onPermissionGranted, a plain denial goes to onPermissionRationale,
 * and a denial the system will not ask about again goes to handlePermissionDenied.
 * handlePermissionDenied shows a blocking dialog whose cancel button finishes the activity. The
 * extras field is refreshed from every new intent, and loadState is then run again without saved
 * state.
 */
package com.telnovo.partnersminiscreentester.activities.base;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.wrappers.InstantApps;
import com.telnovo.partnersminiscreentester.App;
import com.telnovo.partnersminiscreentester.R;
import com.telnovo.partnersminiscreentester.activities.activity_splash.SplashActivity;
import com.telnovo.partnersminiscreentester.mvp.BaseView;
import com.telnovo.partnersminiscreentester.utilities.ActivityHelper;
import com.telnovo.partnersminiscreentester.utilities.LoggingHelper;

/**
 * Base activity: onCreate runs applyTheme, content view, extras, views, presenter and state in
 * a fixed order, and owns the single permission request code 11335.
 */
public abstract class PermissionActivity extends AppCompatActivity implements BaseView {
    /**
     * Extras of the latest non-null intent; can be null when that intent carried none.
     */
    protected Bundle extras;
    /**
     * Holds the dialog shown last by either dialog method; cleared at each onCreate.
     */
    protected AlertDialog dialog;

    /**
     * Tries the market: scheme first; if no activity handles it, the ActivityNotFoundException
     * falls back to the Play Store web page.
     */
    private void openStore() {
        final String appPackageName = this.getPackageName();
        try {
            this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }

    }

    /**
     * Stores the extras of the given intent.
     */
    private void readExtras(Intent intent) {
        if (intent != null) {
            extras = intent.getExtras();
        }

    }

    /**
     * The flags clear the whole task, so the splash screen starts with nothing behind it, and
     * finish ends this activity as well.
     */
    public synchronized void restartToSplash() {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        this.startActivity(intent);
        this.finish();
    }

    /**
     * The dialog cannot be dismissed by back or an outside touch. The user must pick a button: the
     * store button opens the listing, and cancel finishes the activity.
     */
    public void showPermanentDeniedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
        builder.setMessage(App.getInstance().getTranslations().getBst_denied_permenant_text_msg());
        builder.setPositiveButton(App.getInstance().getTranslations().getGlobal_go_to_store_text(), (dialog, which) -> {
            dialog.dismiss();
            openStore();
        });
        builder.setNegativeButton(App.getInstance().getTranslations().getGlobal_btn_cancel_txt(), (dialog, which) -> {
            dialog.dismiss();
            finish();
        });
        dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void showSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
        builder.setMessage(App.getInstance().getTranslations().getBst_must_allow_permission_msg());
        builder.setPositiveButton(App.getInstance().getTranslations().getGlobal_go_to_settings_text(), (dialog, which) -> {
            dialog.dismiss();
            openAppSettings(this);
        });
        builder.setNegativeButton(App.getInstance().getTranslations().getGlobal_btn_cancel_txt(), (dialog, which) -> {
            dialog.dismiss();
            finish();
        });
        dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public boolean isPermissionRequestAllowed(String permission) {
        return true;
    }

    /**
     * Instant apps get the store dialog; installed apps get the settings dialog.
     */
    public void handlePermissionDenied(String permission) {
        if (InstantApps.isInstantApp(this)) {
            showPermanentDeniedDialog();
        }
        else {
            showSettingsDialog();
        }
    }

    public void onPermissionGranted(String permission) {
        LoggingHelper.d( "", "");
    }

    /**
     * The result comes back to onRequestPermissionsResult under this same request code.
     */
    public void requestPermission(String permission) {
        this.requestPermissions(new String[]{permission}, 11335);
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate creates the window, or it would not apply to
        // this activity.
        applyTheme();
        super.onCreate(savedInstanceState);

        dialog = null;
        setContentView(getLayoutId());
        // Extras are read before initViews and initPresenter, so both can use them, and loadState
        // runs last.
        readExtras(getIntent());
        initViews();
        initPresenter();
        loadState(savedInstanceState);
    }

    /**
     * Sets the theme and window before the content view is set.
     */
    protected abstract void applyTheme();

    /**
     * Runs the subclass cleanup after the activity is destroyed.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();
        onCleanup();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // set new intent as default.
        readExtras(intent);
        // Null tells loadState there is no saved state, so it reloads from the new intent's
        // extras.
        loadState(null);
    }


    /**
     * Layout resource used as the content view.
     *
     * @return int
     */
    protected abstract int getLayoutId();

    protected abstract void loadState(Bundle savedInstanceState) ;

    protected abstract void initViews();

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 11335:
                // Only the first entry is examined, matching the single-permission requests. If
                // the request was interrupted and both arrays are empty, both branches are
                // skipped.
                if (grantResults.length > 0 && permissions.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onPermissionGranted(permissions[0]);
                }
                else  {

                    if (permissions.length > 0)
                    {
                        // Returns true after an ordinary denial and false once the user chose not
                        // to be asked again, which sends the result to handlePermissionDenied.
                        if (this.shouldShowRequestPermissionRationale(permissions[0])){
                            onPermissionRationale(permissions[0]);
                        }
                        else {
                            handlePermissionDenied(permissions[0]);
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    protected abstract void onCleanup();

    public void openAppSettings(AppCompatActivity context) {
        // Validity is checked on this activity, but the package name is taken from the context
        // argument.
        if (ActivityHelper.isActivityValid(this)) {
            // The action string is the system's app-details settings screen; the package: URI
            // selects this app.
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
        }
    }

    public void onPermissionRationale(String permission) {
        LoggingHelper.d( "", "");
    }
}
