/*
 * Looks up the search's progress bar, progress text and device list in the host's content view,
 * and reads the found-devices string, once at construction. The host must therefore have set its
 * layout first, as HostContext.onCreate does before creating this screen. Callers later reach the
 * views through these fields and attach an adapter to the list.
 */
package unnamed;

import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import mobi.koni.appstofiretv.R;

/**
 * The device list shown over the host's layout, with the progress views of a running search.
 */
public final class DeviceListScreen {
    public final HostContext hostContext;
    public final ProgressBar progressBar;
    public final TextView progressText;
    public final String devicesFoundText;
    public final ListView listView;

    public DeviceListScreen(HostContext hostContext) {
        this.hostContext = hostContext;
        this.progressBar = hostContext.findViewById(R.id.progressbarHorizontal);
        this.progressText = hostContext.findViewById(R.id.textProgressbarHorizontal);
        this.listView = hostContext.findViewById(R.id.deviceList);
        this.devicesFoundText = hostContext.getString(R.string.devicesFound);
    }

    /**
     * Inverts ActivityChecks.isInactive for the host activity.
     */
    public boolean isAttached() {
        return !ActivityChecks.isInactive(hostContext);
    }

    public void setAdapter(BaseAdapter adapter) {
        listView.setAdapter(adapter);
    }
}
