package unnamed;

import android.view.View;

import mobi.koni.appstofiretv.DeviceSearchActivity;

/**
 * Ends an IP scan on screen by hiding its progress views. The state is 7 when the whole range was
 * scanned and 6 when Wi-Fi was lost; host is the activity or the task that runs on it.
 */
public final class SearchStateRunnable implements Runnable {
    public final Object host;
    public final byte state;

    public SearchStateRunnable(Object host, byte state) {
        this.host = host;
        this.state = state;
    }

    @Override
    public final void run() {
        DeviceSearchActivity activity = (DeviceSearchActivity) (host instanceof SearchTask ? ((SearchTask) host).host : host);
        activity.progressBar.setVisibility(View.GONE);
        activity.progressText.setVisibility(View.GONE);
    }
}
