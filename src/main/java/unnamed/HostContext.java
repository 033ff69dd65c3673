package unnamed;

import android.app.Activity;
import android.os.Bundle;

import mobi.koni.appstofiretv.R;

/**
 * The launcher screen: searches the network for Fire TV devices and lists them.
 */
public class HostContext extends Activity {
    public DeviceListScreen screen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_list);
        NetworkUtils.context = getApplicationContext();
        screen = new DeviceListScreen(this);
        new SearchTask(screen).execute();
    }
}
