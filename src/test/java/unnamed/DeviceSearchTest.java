/*
 * Tests device discovery on loopback. This covers the launcher screen's search listing matching
 * devices, the warning about devices that answer from outside the Wi-Fi address range, the IP scan
 * screen, and the launcher entries of both screens. Wi-Fi state is faked through Robolectric
 * shadows of WifiManager and ConnectivityManager. Before each test the search target property is
 * pointed at 127.0.0.1. The tests then drive the main looper by hand until the progress bar is
 * hidden.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import mobi.koni.appstofiretv.DeviceSearchActivity;
import mobi.koni.appstofiretv.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.StandInFireTv;

@RunWith(RobolectricTestRunner.class)
public class DeviceSearchTest {
    private StandInFireTv tv;

    @Before
    public void pointSearchAtLoopback() throws Exception {
        // Set before any activity starts, so the search sends to loopback, where the StandInFireTv
        // answers.
        System.setProperty(SearchTask.SSDP_TARGET, "127.0.0.1");
        setWifi("127.0.0.5", true);
    }

    @After
    public void stopStandIn() {
        // Only some tests create one.
        if (tv != null) {
            tv.close();
        }
    }

    /**
     * Fakes both the Wi-Fi address and whether Wi-Fi counts as connected, for the screens to read.
     */
    static void setWifi(String address, boolean connected) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName(address));
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        // The detailed state and the plain state must agree with the connected flag.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, state));
    }

    /** Runs the main looper until the search hides its progress bar. */
    static void awaitSearchEnd(ProgressBar progressBar) throws InterruptedException {
        // Stops waiting after 60 seconds; the final assert then fails instead of hanging.
        long deadline = System.currentTimeMillis() + 60_000;
        while (progressBar.getVisibility() != View.GONE && System.currentTimeMillis() < deadline) {
            // Results are reported on the main thread, which runs only when idled; the short sleep
            // lets the background work move on.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(View.GONE, progressBar.getVisibility());
    }

    @Test
    public void discoveryListsEachFireTvOnce() throws Exception {
        // 127.0.0.4 answers after Living Room with a short reply without LOCATION: it lists nothing.
        tv = new StandInFireTv("Living Room|AFTMM|127.0.0.1", "127.0.0.4", "Bedroom|AFTSS|127.0.0.2", "Other|Roku 4|127.0.0.3");
        // setup takes the launcher screen through creation to resumed, and then the test waits for
        // its search to end.
        HostContext host = Robolectric.buildActivity(HostContext.class).setup().get();
        awaitSearchEnd(host.screen.progressBar);
        ListView list = host.findViewById(R.id.deviceList);
        // Prints the list to help diagnose a failure.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            System.out.println("Launcher screen lists: " + list.getAdapter().getItem(i));
        }
        // Only the two entries with AFT model names are listed; the other named device and the
        // reply without LOCATION are not.
        assertEquals(2, list.getAdapter().getCount());
        // Either device may come first, because their order is not fixed.
        assertTrue(list.getAdapter().getItem(0).toString().matches("(Living Room \\(127.0.0.1\\)|Bedroom \\(127.0.0.2\\))"));
        assertEquals("2 devices found", ShadowToast.getTextOfLatestToast());
        // No range warning appears, because every answer came from 127.0.0.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void discoveryWarnsOfDevicesOutsideTheLocalRange() throws Exception {
        setWifi("127.0.1.5", true);
        tv = new StandInFireTv("Living Room|AFTMM|127.0.0.1");
        HostContext host = Robolectric.buildActivity(HostContext.class).setup().get();
        awaitSearchEnd(host.screen.progressBar);
        // Idling again runs the dialog that was posted after the search ended.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("IP address not in the same range", shadowOf(dialog).getTitle().toString());
        assertEquals("These devices answered from outside the local range 127.0.1.: [127.0.0.1]", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void bothScreensOpenFromTheLauncher() {
        // Both activities must answer the main launcher intent; a set compares the names without
        // regard to order.
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        Set<String> screens = new HashSet<>();
        for (ResolveInfo screen : context.getPackageManager().queryIntentActivities(launcher, 0)) {
            screens.add(screen.activityInfo.name);
        }
        assertEquals(new HashSet<>(Arrays.asList(HostContext.class.getName(), DeviceSearchActivity.class.getName())), screens);
    }

    @Test
    public void ipScanListsReachableHostsAndEndsAfterTheRange() throws Exception {
        DeviceSearchActivity activity = Robolectric.buildActivity(DeviceSearchActivity.class).setup().get();
        awaitSearchEnd(activity.progressBar);
        TextView progressText = activity.findViewById(R.id.textProgressbarHorizontal);
        assertEquals(View.GONE, progressText.getVisibility());
        assertEquals("127.0.0.255", progressText.getText().toString());
        assertEquals(255, activity.progressBar.getProgress());
        // All 256 addresses, .0 through .255, are listed.
        assertEquals(256, activity.foundHosts.getCount());
        assertEquals("localhost (127.0.0.1)", activity.foundHosts.getItem(1));
    }

    @Test
    public void ipScanStopsWhenWifiIsLost() throws Exception {
        // With Wi-Fi reported as disconnected, the scan ends without listing anything.
        setWifi("127.0.0.5", false);
        DeviceSearchActivity activity = Robolectric.buildActivity(DeviceSearchActivity.class).setup().get();
        awaitSearchEnd(activity.progressBar);
        assertEquals(0, activity.foundHosts.getCount());
        // a scan that ends by itself is not cancelled, so onPostExecute runs
        SearchTask task = new SearchTask(activity, "127.0.0.");
        task.execute();
        // get waits for the task to finish and throws if its background work threw.
        task.get();
    }
}
