/*
 * Dismisses dialogs only while their activity is still alive. The dismissal can be routed through
 * the activity's UI thread, and any failure is logged with the caller-supplied source label.
 */
package com.telnovo.partnersminiscreentester.utilities;

import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;

public class DialogHelper {
    public static boolean isContextValid(AppCompatActivity activity) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return false;
        }
        return true;
    }

    public interface DismissCallback {
        void onDismissed();
    }

    public static void dismissDialog(final AppCompatActivity activity, final DialogInterface dialog, final String source, final DismissCallback callback) {
        // Defaults to dismissing through runOnUiThread.
        dismissDialog(activity, dialog, source, true, callback);
    }

    public static void dismissDialog(final AppCompatActivity activity, final DialogInterface dialog, final String source, boolean isOnUiThread, final DismissCallback callback) {
        // Returns without dismissing and without invoking the callback when the activity is
        // unusable or the dialog is null.
        if (!isContextValid(activity) || dialog == null) {
            return;
        }
        try {
            if (isOnUiThread) {
                // runOnUiThread runs at once when already on the UI thread and queues otherwise;
                // the callback fires only after dismiss succeeds.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            dialog.dismiss();
                            if (callback != null) callback.onDismissed();
                        } catch (Exception e2) {
                            LoggingHelper.d("jdoe", "dismissDialog: " + (e2.getMessage() != null ? e2.getMessage() : "") + " , " + source);
                        }
                    }
                });
            } else {
                // This branch dismisses on the calling thread and never invokes the callback.
                dialog.dismiss();
            }
        } catch (Exception e) {
            LoggingHelper.d("jdoe", "dismissDialog: " + (e.getMessage() != null ? e.getMessage() : "") + " , " + source);
        }
    }
}
