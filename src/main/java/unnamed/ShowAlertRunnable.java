package unnamed;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Shows a message in an AlertDialog; posted to the UI thread.
 */
public final class ShowAlertRunnable implements Runnable {
    public final Activity activity;
    public final String message;

    public ShowAlertRunnable(Activity activity, String message, byte tag) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void run() {
        new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }
}
