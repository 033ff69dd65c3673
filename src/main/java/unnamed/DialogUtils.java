package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import mobi.koni.appstofiretv.R;

/**
 * Alert dialogs for command results and errors.
 */
public final class DialogUtils {
    private DialogUtils() {
    }

    /** May be called from any thread: the dialog is built on the main thread. */
    public static void show(Context context, String title, String message) {
        new Handler(Looper.getMainLooper()).post(() -> new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show());
    }

    /** Nothing is shown once the activity is finishing or destroyed. */
    public static void showMessage(Activity activity, String title, String message) {
        if (!ActivityChecks.isInactive(activity)) {
            show(activity, title, message);
        }
    }

    public static void showMessageRes(Activity activity, int titleRes, int messageRes) {
        showMessage(activity, activity.getString(titleRes), activity.getString(messageRes));
    }

    public static void dismissProgress(Activity activity, Dialog dialog, String tag) {
        try {
            if (dialog != null && dialog.isShowing() && !ActivityChecks.isInactive(activity)) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            AppLog.logException(tag, "Exception while dismissing the progress dialog", e);
        }
    }

    /** Names the command that succeeded and the values it worked on, one per line. */
    public static String buildSuccessMessage(Activity activity, AdbCommand command, String first, String second) {
        StringBuilder message = new StringBuilder(command.name()).append(": ").append(activity.getString(R.string.successful));
        for (String value : new String[]{first, second}) {
            if (value != null && !value.isEmpty()) {
                message.append('\n').append(value);
            }
        }
        return message.toString();
    }
}
