package mobi.koni.appstofiretv;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import unnamed.NetworkUtils;
import unnamed.SearchTask;

/**
 * IP-scan screen: probes every address of the local /24 and lists those that answer.
 */
public class DeviceSearchActivity extends Activity {
    public ProgressBar progressBar;
    public TextView progressText;
    /** Reachable hosts, one "hostname (address)" line each. */
    public ArrayAdapter<String> foundHosts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_list);
        foundHosts = new ArrayAdapter<>(this, R.layout.firetv_list_item);
        ((ListView) findViewById(R.id.deviceList)).setAdapter(foundHosts);
        NetworkUtils.context = getApplicationContext();
        new SearchTask(this, NetworkUtils.getLocalPrefix()).execute();
    }
}
