package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/**
 * Wi-Fi state and the local /24 prefix, read through the context the activities hand over.
 */
public final class NetworkUtils {
    /** Set by each activity on create. */
    public static Context context;

    private NetworkUtils() {
    }

    public static boolean isWifiConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifi != null && wifi.isConnected();
    }

    /**
     * The first three octets of the Wi-Fi IPv4 address with a trailing dot, such as "192.168.1.";
     * "" while Wi-Fi has no address. WifiInfo keeps the address with its first octet lowest.
     */
    public static String getLocalPrefix() {
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        int address = manager.getConnectionInfo().getIpAddress();
        if (address == 0) {
            return "";
        }
        return (address & 0xff) + "." + (address >> 8 & 0xff) + "." + (address >> 16 & 0xff) + ".";
    }
}
