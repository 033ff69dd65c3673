package unnamed;

import mobi.koni.appstofiretv.DeviceSearchActivity;

/**
 * Adds a reachable host to the IP-scan list; runs on the UI thread.
 */
public final class DeviceFoundRunnable implements Runnable {
    public final SearchTask task;
    public final String hostname;
    public final String address;

    public DeviceFoundRunnable(SearchTask task, String hostname, String address, byte tag) {
        this.task = task;
        this.hostname = hostname;
        this.address = address;
    }

    @Override
    public final void run() {
        ((DeviceSearchActivity) task.host).foundHosts.add(hostname + " (" + address + ")");
    }
}
