/*
 * Gates entry into the main screen. While a Lottie loader plays, the presenter checks
 * connectivity, this activity reads the Firebase dynamic link for its intent, and the presenter
 * turns the result into a company id and translations before calling proceedToApp. Entry then goes
 * through a camera permission request, if one is allowed, and ends by starting MainActivity and
 * finishing. No-internet and server-error dialogs offer retry or cancel, and the pause and resume
 * handlers stop and restart the whole chain.
 */
package com.telnovo.partnersminiscreentester.activities.activity_splash;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.airbnb.lottie.LottieAnimationView;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.telnovo.partnersminiscreentester.R;
import com.telnovo.partnersminiscreentester.activities.base.PermissionActivity;
import com.telnovo.partnersminiscreentester.activities.main_activity.MainActivity;
import com.telnovo.partnersminiscreentester.utilities.ActivityHelper;
import com.telnovo.partnersminiscreentester.utilities.DialogHelper;
import com.telnovo.partnersminiscreentester.utilities.LottieHelper;

/**
 * Implements the SplashView callbacks that SplashPresenter drives; the dialog field it checks and
 * assigns is inherited.
 */
public class SplashActivity extends PermissionActivity implements SplashView {
    private SplashPresenter presenter;

    private LottieAnimationView loader;

    @Override
    protected void applyTheme() {
        setTheme(R.style.AppTheme_NoActionBar_No_Anim);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initViews() {
        loader = findViewById(R.id.loader);
    }

    @Override
    public void initPresenter() {
        presenter = new SplashPresenter(this);
    }

    /**
     * Both listeners are bound to this activity, so Firebase removes them when the activity stops.
     * Success may deliver null data, which the presenter treats like a missing link.
     */
    public void readDynamicLink() {
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, presenter::onDynamicLink)
                .addOnFailureListener(this, presenter::onDynamicLinkFailure);
    }

    @Override
    protected void loadState(Bundle state) {
        presenter.proceedIfConnected();
    }

    @Override
    public void onPermissionRationale(String permission) {
        super.onPermissionRationale(permission);
        // After the base handling, the permission check runs again, so the camera request is
        // issued again or, if it is no longer allowed, MainActivity opens directly.
        checkPermissionsAndEnter();
    }

    @Override
    public void onPermissionGranted(String permission) {
        // Only the grant path is handled here; finishing keeps the splash off the back stack.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * When a camera request may be made, entry continues from the permission callbacks; otherwise
     * MainActivity opens at once.
     */
    private void checkPermissionsAndEnter() {
        if (isPermissionRequestAllowed(Manifest.permission.CAMERA)) {
            requestPermission(Manifest.permission.CAMERA);
        } else {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    @Override
    public void showServerError() {
        stopLoader();
        showConnectionErrorDialog();
    }

    @Override
    public void proceedToApp() {
        // Cancels the presenter's latest subscription before leaving the splash flow.
        presenter.dispose();
        checkPermissionsAndEnter();
    }

    private void showConnectionErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.couldnt_connect_to_server_title);
        builder.setMessage(R.string.couldnt_connect_to_server_message);
        builder.setCancelable(false);
        // Retry skips the connectivity check and goes straight back to reading the dynamic link;
        // cancel closes the splash. Cancelable is off, so the user has to pick one.
        builder.setPositiveButton(R.string.retry_test, (dialog, which) ->
                DialogHelper.dismissDialog(this, dialog, "screenLoginError", () -> {
                    startLoader();
                    readDynamicLink();
                })
        );
        builder.setNegativeButton(R.string.cancel, (dialog, which) ->
                DialogHelper.dismissDialog(this, dialog, "screenLoginError", () -> {
                    dialog.dismiss();
                    finish();
                })
        );

        // The dialog is shown only while the activity is valid and no other dialog from this
        // screen is visible, so a second error cannot stack a dialog on top.
        if (ActivityHelper.isActivityValid(this)) {
            if (dialog == null || !dialog.isShowing()) {
                dialog = builder.create();
                dialog.show();
            }
        }
    }

    private void startLoader() {
        // Starts the splash_loader animation when it is not playing, and otherwise resumes it.
        if (loader != null && !loader.isAnimating()) {
            LottieHelper.playAnimation(loader, "splash_loader", true);
        } else {
            loader.resumeAnimation();
        }
    }

    private void stopLoader() {
        if (loader != null && loader.isAnimating()) {
            loader.pauseAnimation();
        }
    }


    @Override
    protected void onCleanup() {
        presenter.dispose();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing stops the loader and cancels the presenter's current subscription, so a network
        // reply that arrives after the pause does not drive the view. The null checks allow for a
        // presenter or subscription that does not exist yet.
        stopLoader();
        if (presenter != null) {
            if (presenter.getDisposable() != null) {
                presenter.getDisposable().dispose();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        startLoader();
        // Restarts the flow from the connectivity check unless a dialog is already up, because
        // that dialog's buttons own the next step.
        if (presenter != null && (dialog == null || !dialog.isShowing())) {
            presenter.proceedIfConnected();
        }
    }

    @Override
    public void showNoInternet() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.no_internet_title);
        builder.setMessage(R.string.no_internet_body_broken_screen_tester);
        builder.setCancelable(false);
        // Retry reruns the connectivity check, so a device that is still offline brings this
        // dialog back; cancel closes the splash.
        builder.setPositiveButton(R.string.retry_test, (dialog, which) ->
                DialogHelper.dismissDialog(this, dialog, "screenNoInternet", () -> {
                    presenter.proceedIfConnected();
                })
        );
        builder.setNegativeButton(R.string.cancel, (dialog, which) ->
                DialogHelper.dismissDialog(this, dialog, "screenNoInternet", () -> {
                    dialog.dismiss();
                    finish();
                })
        );
        if (ActivityHelper.isActivityValid(this)) {
            if (dialog == null || !dialog.isShowing()) {
                dialog = builder.create();
                dialog.show();
            }
        }
    }

    @Override
    public void retryLoad() {
        startLoader();
        readDynamicLink();
    }
}
