/*
 * Base fragment built around a presenter and the same permission-result routing as the activity
 * base. onCreateView inflates the layout and then calls initViews, initPresenter and
 * createPresenter, whose non-null result it keeps, before loadState. The presenter is disposed on
 * detach and again in onDestroy, which also runs the subclass cleanUp and unbindViews. The back
 * key is rewired on each resume. Permission results under code 11336 go to the same three hooks as
 * in the activity, but both dialogs only dismiss on cancel. Store and settings launches first
 * check isAdded and the root view's context, which is cast to MainActivity.
 */
package com.telnovo.partnersminiscreentester.fragments.base;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.wrappers.InstantApps;
import com.telnovo.partnersminiscreentester.App;
import com.telnovo.partnersminiscreentester.R;
import com.telnovo.partnersminiscreentester.mvp.BasePresenter;
import com.telnovo.partnersminiscreentester.mvp.BaseView;
import com.telnovo.partnersminiscreentester.activities.main_activity.MainActivity;
import com.telnovo.partnersminiscreentester.models.TranslationModel;
import com.telnovo.partnersminiscreentester.utilities.ActivityHelper;
import com.telnovo.partnersminiscreentester.utilities.LoggingHelper;

public abstract class PermissionFragment extends Fragment implements BaseView {

    /**
     * Inflated in onCreateView; its context is used for the dialogs and for launching intents.
     */
    protected View rootView;
    /**
     * Set only by setCallback and cleared in onDestroy.
     */
    private BasePresenter presenter;

    private void disposePresenter() {
        if (presenter != null) {
            presenter.dispose();
        }
    }

    private void clearPresenter() {
        presenter = null;
    }

    /**
     * The root view is made focusable and given focus so that it receives key events. Only the
     * back key's release is passed to handleBackKey, whose return value marks the event as
     * consumed.
     */
    private void setupBackKey() {
        if (getView() == null) return;
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                return handleBackKey();
            }
            return false;
        });
    }

    /**
     * Uses the same market-then-web fallback as the activity, but only while the fragment is added
     * and the root view's context is a valid activity.
     */
    private void openStore() {
        if (isAdded()){
            if ((rootView != null) && (rootView.getContext() != null) && ActivityHelper.isActivityValid((MainActivity) rootView.getContext())) {
                final String appPackageName = rootView.getContext().getPackageName();
                try {
                    this.rootView.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    this.rootView.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        }

    }

    public TranslationModel getTranslations() {
        return App.getInstance().getTranslations();
    }

    /**
     * Unlike the activity's version, cancel only closes the dialog and the fragment stays.
     */
    public void showPermanentDeniedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(rootView.getContext(), R.style.AlertDialogCustom);
        builder.setMessage(App.getInstance().getTranslations().getBst_denied_permenant_text_msg());
        builder.setPositiveButton(App.getInstance().getTranslations().getGlobal_go_to_store_text(), (dialog, which) -> {
            dialog.dismiss();
            // The fragment may have been detached while the dialog was open, so the store is
            // opened only if it is still added.
            if (isAdded())
            openStore();
        });
        builder.setNegativeButton(App.getInstance().getTranslations().getGlobal_btn_cancel_txt(), (dialog, which) -> {dialog.dismiss();});
        // Kept local, so the fragment holds no reference to the shown dialog.
        final Dialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void showSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(rootView.getContext(), R.style.AlertDialogCustom);
        builder.setMessage(App.getInstance().getTranslations().getBst_must_allow_permission_msg());
        builder.setPositiveButton(App.getInstance().getTranslations().getGlobal_go_to_settings_text(), (dialog, which) -> {
            dialog.dismiss();
            if (isAdded())
            openAppSettings((MainActivity)rootView.getContext());
        });
        builder.setNegativeButton(App.getInstance().getTranslations().getGlobal_btn_cancel_txt(), (dialog, which) -> {
            dialog.dismiss();
        });
        final Dialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void onPermissionRationale(String permission) {
        LoggingHelper.d( "", "");
    }
    /**
     * If the fragment is not added, isInstantApp is never consulted and the settings dialog is
     * shown.
     */
    public void handlePermissionDenied(String permission) {
        if (isAdded() && InstantApps.isInstantApp(rootView.getContext()))
            showPermanentDeniedDialog();
        else
            showSettingsDialog();
    }

    public void onPermissionGranted(String permission) {
        LoggingHelper.d( "", "");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The returned instance is not used.
        App.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        this.rootView = inflater.inflate(getLayoutId(), container, false);
        this.initViews();
        this.initPresenter();
        this.setCallback(createPresenter());
        loadState(savedInstanceState);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown order is subclass cleanup, then unbinding views, then disposing the presenter,
        // then dropping its reference.
        cleanUp();
        unbindViews();
        disposePresenter();
        clearPresenter();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // onDestroy normally runs first and nulls the presenter, so this check usually finds
        // nothing to dispose.
        if (presenter != null) {
            presenter.dispose();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // This code differs from the activity's 11335, so the activity and fragment handlers
            // each answer only their own code.
            case 11336:
                if (grantResults.length > 0 && permissions.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onPermissionGranted(permissions[0]);
                }
                else if (permissions.length > 0) {
                    if (shouldShowRequestPermissionRationale(permissions[0])){
                        onPermissionRationale(permissions[0]);
                    }
                    else {
                        handlePermissionDenied(permissions[0]);
                    }
                }
                break;

            default:
                break;
        }
    }

    protected abstract void cleanUp();

    protected abstract void unbindViews();

    protected abstract int getLayoutId();

    protected abstract void initViews();

    /**
     * Default is a no-op; subclasses override it to restore state.
     */
    protected void loadState(Bundle savedInstanceState) {
    }


    protected abstract BasePresenter createPresenter();

    protected abstract boolean handleBackKey();

    @Override
    public void onResume() {
        super.onResume();
        // The subclass hook runs before the back-key listener is set up again.
        onPostResume();
        this.setupBackKey();
    }

    /**
     * A null presenter is ignored, so any presenter already stored is kept.
     */
    private void setCallback(BasePresenter presenter) {
        if (presenter != null) {
            this.presenter = presenter;
        }
    }

    protected void onPostResume() {
    }

    /**
     * Opens the app's system settings page.
     */
    public void openAppSettings(AppCompatActivity context) {
        // The context argument supplies only the package name; the intent is started from the root
        // view's context.
        if (isAdded()) {
           if  ((rootView != null) && (rootView.getContext() != null) && ActivityHelper.isActivityValid((MainActivity) rootView.getContext())) {
               Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
               Uri uri = Uri.fromParts("package", context.getPackageName(), null);
               intent.setData(uri);
               this.rootView.getContext().startActivity(intent);
           }
        }
    }

}
