package jp.co.zallanor.npf.ui.management.mypocket;

import android.app.Activity;
import android.app.AlertDialog;

public class MyPocketDialogUtil {

    public static void createDialog(Activity activity, String title, String message) {
        createDialog(activity, title, message, false);
    }

    /**
     * Shows a message dialog with an OK button; nothing is shown once the activity is destroyed.
     */
    public static void createDialog(Activity activity, String title, String message, boolean isDestroyed) {
        if (isDestroyed) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.create().show();
    }
}
