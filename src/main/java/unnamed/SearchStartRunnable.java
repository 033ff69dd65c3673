package unnamed;

import mobi.koni.appstofiretv.DeviceSearchActivity;

/**
 * Runs on the UI thread when an IP scan starts: the hosts of an earlier scan are cleared.
 */
public final class SearchStartRunnable implements Runnable {
    public final SearchTask task;
    public final String prefix;

    public SearchStartRunnable(SearchTask task, String prefix, byte tag) {
        this.task = task;
        this.prefix = prefix;
    }

    @Override
    public final void run() {
        ((DeviceSearchActivity) task.host).foundHosts.clear();
    }
}
