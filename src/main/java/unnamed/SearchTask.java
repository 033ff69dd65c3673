/*
 * Scans a local subnet, or discovers streaming devices over SSDP, on a background thread and then
 * updates a host screen on the UI thread. Each constructor fixes mode and host, and each lifecycle
 * callback switches on mode and casts host to the matching screen type. In scan mode,
 * doInBackground probes prefix+0 through prefix+255, posts each reachable host through
 * runOnUiThread, and drives the progress bar with publishProgress. In discovery mode, it sends an
 * M-SEARCH and keeps replies whose description names a Fire TV model. The payload field is shared
 * between the background work and onPostExecute.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;

import mobi.koni.appstofiretv.DeviceSearchActivity;
import mobi.koni.appstofiretv.R;

/**
 * AsyncTask with two variants: subnet IP scanning and SSDP device discovery.
 *
 * The {@link #mode} field selects which variant runs:
 * <ul>
 *   <li>0 (when {@code host} is {@link DeviceSearchActivity}, payload is a subnet prefix {@link String}) — IP scan.</li>
 *   <li>1 (when {@code host} is {@link DeviceListScreen}) — SSDP device discovery; the found devices are stored in the payload.</li>
 * </ul>
 */
public final class SearchTask extends AsyncTask<Void, Integer, Void> {

    /**
     * Each lifecycle callback switches on these values; with any other mode value, every callback
     * does nothing.
     */
    private static final int MODE_IP_SCAN = 0;
    private static final int MODE_DEVICE_DISCOVERY = 1;

    /** System property naming the address the SSDP search goes to instead of multicast and broadcast. */
    public static final String SSDP_TARGET = "appstofiretv.ssdpTarget";

    /** Selects the task variant (0 = IP scan, 1 = device discovery). */
    public final byte mode;

    /** Activity or screen from which this task was launched. */
    public final Object host;

    /**
     * In scan mode this holds the prefix String. In discovery mode it stays null until
     * doInBackground stores an ArrayList of FireTvDevice, which onPostExecute then reads on the UI
     * thread.
     */
    public Serializable payload;

    /** IP-scan variant: iterates over subnet IPs and probes each one for reachability. */
    public SearchTask(DeviceSearchActivity activity, String ipPrefix) {
        this.mode = MODE_IP_SCAN;
        this.host = activity;
        this.payload = ipPrefix;
    }

    /** Device-discovery variant: discovers Fire TV devices via SSDP/UPnP over multicast UDP. */
    public SearchTask(DeviceListScreen screen) {
        this.mode = MODE_DEVICE_DISCOVERY;
        this.host = screen;
    }

    @Override
    public final Void doInBackground(Void... parameter) {
        switch (mode) {
            case MODE_IP_SCAN: {
                DeviceSearchActivity activity = (DeviceSearchActivity) host;
                final String ipPrefix = (String) payload;
                // Tells the activity the scan has begun before the first probe; the byte code is
                // passed through as is.
                activity.runOnUiThread(new SearchStartRunnable(this, ipPrefix, (byte) 8));
                for (int i = 0; ; i++) {
                    // the whole range was scanned without interruption
                    if (i >= 256) {
                        activity.runOnUiThread(new SearchStateRunnable(activity, (byte) 7));
                        break;
                    }
                    // Any exception from the lookup or the probe skips the rest of this pass,
                    // including the cancellation check, and the loop moves on to the next index.
                    try {
                        // Progress is published before the probe, so the bar shows the address now
                        // being tried rather than the last one finished.
                        publishProgress(i);
                        // Wi-Fi is checked on every index, so losing the connection mid-scan stops
                        // the loop and posts a different end state than finishing the range.
                        if (!NetworkUtils.isWifiConnected()) {
                            activity.runOnUiThread(new SearchStateRunnable(this, (byte) 6));
                            break;
                        }
                        InetAddress inetAddress = InetAddress.getByName(ipPrefix + i);
                        // Only reachable addresses are reported. getHostName may do a reverse
                        // lookup and returns the address text when none is found.
                        if (inetAddress.isReachable(400)) {
                            String hostname = inetAddress.getHostName();
                            String hostAddress = parseIp(inetAddress.getAddress());
                            activity.runOnUiThread(new DeviceFoundRunnable(this, hostname, hostAddress, (byte) 1));
                        }
                        // Cancellation is checked once per address after the probe, so cancel()
                        // takes effect after at most one more probe.
                        if (isCancelled()) {
                            break;
                        }
                    } catch (Exception exception) {
                        // skip this address
                    }
                }
                break;
            }
            case MODE_DEVICE_DISCOVERY: {
                DeviceListScreen screen = (DeviceListScreen) host;

                HostContext context = screen.hostContext;
                // The prefix is read once and serves two purposes: building the subnet broadcast
                // address and flagging replies from other ranges.
                String prefix = NetworkUtils.getLocalPrefix();

                // Without the local network permission no discovery is done and the result stays empty
                if (context != null && Build.VERSION.SDK_INT >= 37) {
                    if (PermissionUtils.checkPermission(context,
                            "android.permission.ACCESS_LOCAL_NETWORK") != PackageManager.PERMISSION_GRANTED) {
                        // An empty list rather than null, so onPostExecute still shows a count of
                        // 0 and sets an empty adapter.
                        payload = new ArrayList<FireTvDevice>();
                        break;
                    }
                }

                // Sets keep each distinct entry once. Address strings from a device that answers
                // several of the searches collapse to one entry; the device set relies on
                // FireTvDevice equality for the same.
                var outOfRangeAddresses = new HashSet<String>();
                var fireTvDevices = new HashSet<FireTvDevice>();
                // Both start null so the finally block only cleans up what was actually created.
                WifiManager.MulticastLock multicastLock = null;
                MulticastSocket multicastSocket = null;
                try {
                    // The multicast lock can only be acquired with a context
                    if (context != null) {
                        try {
                            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                            if (wifiManager != null) {
                                // Android may filter incoming multicast on Wi-Fi unless a
                                // MulticastLock is held. This is one acquire on a
                                // reference-counted lock, matched by the single release in the
                                // finally block.
                                multicastLock = wifiManager.createMulticastLock("DiscoverFireTv");
                                multicastLock.setReferenceCounted(true);
                                multicastLock.acquire();
                            }
                        } catch (Exception multicastException) {
                            // A lock failure is swallowed, so discovery still runs without the
                            // lock.
                            multicastException.getMessage();
                        }
                    }
                    // The socket is created unbound because address reuse must be set before
                    // binding. Port 0 lets the system choose the local port on which unicast
                    // replies arrive.
                    multicastSocket = new MulticastSocket(null);
                    multicastSocket.setReuseAddress(true);
                    multicastSocket.setBroadcast(true);
                    multicastSocket.bind(new InetSocketAddress(0));
                    try {
                        // The first interface that is up, not loopback and supports multicast
                        // becomes the outgoing interface. If none qualifies or enumeration fails,
                        // the system default is kept.
                        Enumeration<NetworkInterface> ifaces = NetworkInterface.getNetworkInterfaces();
                        if (ifaces != null) {
                            while (ifaces.hasMoreElements()) {
                                NetworkInterface ni = ifaces.nextElement();
                                if (ni.isUp() && !ni.isLoopback() && ni.supportsMulticast()) {
                                    try {
                                        multicastSocket.setNetworkInterface(ni);
                                        break;
                                    } catch (Exception nie) {
                                        // Try next interface
                                    }
                                }
                            }
                        }
                    } catch (Exception networkInterfaceException) {
                        networkInterfaceException.getMessage();
                    }
                    // SSDP multicast group; the SSDP_TARGET setting points both sends elsewhere
                    InetAddress group = InetAddress.getByName(System.getProperty(SSDP_TARGET, "239.255.255.250"));
                    final byte[] buf = new byte[2048];
                    // MX: 3 lets responders delay their reply by up to 3 s, well inside the 10 s
                    // receive timeout, and ST limits replies to DIAL services. The HOST header
                    // names the standard group even when SSDP_TARGET redirects the sends.
                    byte[] searchMessage = ("M-SEARCH * HTTP/1.1\r\n" +
                            "HOST: 239.255.255.250:1900\r\n" +
                            "MAN: \"ssdp:discover\"\r\n" +
                            "MX: 3\r\n" +
                            "ST: urn:dial-multiscreen-org:service:dial:1\r\n" +
                            "USER-AGENT:Fire\r\n" +
                            "\r\n").getBytes();
                    try {
                        // Each send has its own catch, so failing on one destination still lets
                        // the remaining sends go out.
                        multicastSocket.send(new DatagramPacket(searchMessage, searchMessage.length, group, 1900));
                    } catch (IOException sendException) {
                        sendException.getMessage();
                    }

                    try {
                        InetAddress broadcastAddr = InetAddress.getByName(System.getProperty(SSDP_TARGET, "255.255.255.255"));
                        multicastSocket.send(new DatagramPacket(searchMessage, searchMessage.length, broadcastAddr, 1900));
                    } catch (IOException broadcastException) {
                        broadcastException.getMessage();
                    }

                    if (!TextUtils.isEmpty(prefix)) {
                        try {
                            String subnetBroadcast = prefix.endsWith(".") ? prefix + "255" : prefix + ".255";
                            InetAddress subnetAddr = InetAddress.getByName(subnetBroadcast);
                            multicastSocket.send(new DatagramPacket(searchMessage, searchMessage.length, subnetAddr, 1900));
                        } catch (IOException subnetException) {
                            subnetException.getMessage();
                        }
                    }

                    // Each receive waits up to 10 s, and the loop ends only after 10 s with no
                    // packet. Any reply, even from a device that is not kept, restarts that wait.
                    // Other receive IOExceptions end discovery through the outer catches.
                    multicastSocket.setSoTimeout(10000);
                    // One 2048-byte buffer is reused for every reply.
                    DatagramPacket recv = new DatagramPacket(buf, buf.length);
                    while (true) {
                        URL url = null;
                        try {
                            multicastSocket.receive(recv);
                        } catch (SocketTimeoutException socketTimeoutException) {
                            socketTimeoutException.getMessage();
                            break;
                        }
                        try {
                            if ((recv.getData() == null) || (recv.getData().length == 0)) {
                                break;
                            }

                            byte[] data = recv.getData();
                            // Only getLength bytes are decoded, so leftovers from an earlier,
                            // longer reply in the shared buffer are not read. The platform default
                            // charset is used.
                            String httpString = new String(data, 0, recv.getLength());
                            // Replies without a LOCATION value are ignored; otherwise the
                            // description at that URL is fetched synchronously on this background
                            // thread.
                            String location = MiscUtils.getLocation(httpString);
                            if (!TextUtils.isEmpty(location)) {
                                url = new URL(location);
                                URLConnection urlConnection = url.openConnection();
                                InputStream inputStream = urlConnection.getInputStream();
                                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                                StringBuilder builder = new StringBuilder();
                                String lineIn = "";
                                // Lines are joined without separators, and reading stops at the
                                // first empty line. The reader is closed even when reading fails.
                                try {
                                    while ((lineIn = bufferedReader.readLine()) != null) {
                                        if (TextUtils.isEmpty(lineIn)) {
                                            break;
                                        }
                                        builder.append(lineIn);
                                    }
                                } finally {
                                    IoUtils.close(bufferedReader);
                                }

                                // A device qualifies when the modelName taken from the joined
                                // description contains AFT or FireTV; other devices are dropped
                                // without further checks.
                                if (MiscUtils.extractString(builder.toString(), "modelName").contains("AFT") ||
                                        MiscUtils.extractString(builder.toString(), "modelName").contains("FireTV")) {

                                    DebugLog.log("fireTvFunctions", "DiscoverFireTv", builder.toString());
                                    String address = recv.getAddress().toString().replace("/", "");
                                    // Replies from this one address are skipped before they are
                                    // stored or range-checked.
                                    if ("192.168.49.1".equals(address)) {
                                        continue;
                                    }

                                    // The device is stored with its friendlyName and the sender's
                                    // address, with the slash that InetAddress.toString adds
                                    // removed.
                                    fireTvDevices.add(new FireTvDevice(
                                            MiscUtils.extractString(builder.toString(), "friendlyName"),
                                            recv.getAddress().toString().replace("/", "")));

                                    if (!(address.startsWith(prefix))) {
                                        outOfRangeAddresses.add(address);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.getMessage();
                            // Exceptions with exactly this message are not reported. Every other
                            // failure is reported with the URL, which is still null if the failure
                            // came before a LOCATION was parsed, and the loop keeps receiving.
                            if (!"no protocol: ".equals(e.getMessage())) {
                                ErrorLogger.report("DiscoverFireTv", "Exception while discovering Fire TV. OK if URL=null then just timeout reached!. URL=" + url+". " +e.getMessage(), null);
                            }
                        }
                    }
                } catch (SocketException socketException) {
                    if ("Socket closed".equals(socketException.getMessage()) || ("Socket is closed".equals(socketException.getMessage()))) {
                        socketException.getMessage();
                    }
                } catch (IOException e) {
                    // discovery ends; devices found so far are kept
                } catch (Exception exception) {
                    // discovery ends; devices found so far are kept
                } finally {
                    // The socket is closed first. isHeld keeps a lock that was never acquired from
                    // being released, since a reference-counted lock throws when released below
                    // zero.
                    IoUtils.close(multicastSocket);
                    if (multicastLock != null && multicastLock.isHeld()) {
                        try {
                            multicastLock.release();
                        } catch (Exception lockException) {
                            // ignored
                        }
                    }
                }
                // The set becomes an ArrayList because onPostExecute casts payload to one. Its
                // order follows HashSet iteration, not reply order.
                payload = new ArrayList<FireTvDevice>(fireTvDevices);
                if (!outOfRangeAddresses.isEmpty()) {
                    DialogUtils.show(context, context.getString(R.string.ipNotInSameRange),
                            context.getString(R.string.ipNotInSameRangeMessage, prefix) + outOfRangeAddresses);
                }
                break;
            }
            default:
                break;
        }
        return null;
    }

    /**
     * Joins the bytes of an InetAddress with ".", returning a string in dot-decimal notation.
     */
    private String parseIp(byte[] hostAddressByte) {
        StringBuilder ip = new StringBuilder();
        for (int i = 0; i < hostAddressByte.length; i++) {
            if (i > 0) {
                ip.append(".");
            }
            ip.append(hostAddressByte[i] & 0xFF);
        }
        return ip.toString();
    }

    @Override
    public final void onProgressUpdate(Integer... values) {
        switch (mode) {
            case MODE_IP_SCAN: {
                DeviceSearchActivity activity = (DeviceSearchActivity) host;
                // values[0] is the index just published, so with prefix "192.168.1." and 37 the
                // bar is set to 37 and the text reads 192.168.1.37.
                activity.progressBar.setProgress(values[0]);
                activity.progressText.setText((String) payload + values[0]);
                super.onProgressUpdate(values);
                break;
            }
            case MODE_DEVICE_DISCOVERY:
                super.onProgressUpdate(values);
                break;
            default:
                break;
        }
    }

    @Override
    public final void onPreExecute() {
        switch (mode) {
            case MODE_IP_SCAN: {
                DeviceSearchActivity activity = (DeviceSearchActivity) host;
                // The views are looked up here because onProgressUpdate and onPostExecute use
                // these fields, and AsyncTask runs onPreExecute first on the UI thread.
                activity.progressBar = activity.findViewById(R.id.progressbarHorizontal);
                activity.progressBar.setProgress(0);
                activity.progressBar.setVisibility(View.VISIBLE);
                activity.progressText = activity.findViewById(R.id.textProgressbarHorizontal);
                activity.progressText.setVisibility(View.VISIBLE);
                activity.progressText.setText("");
                super.onPreExecute();
                break;
            }
            case MODE_DEVICE_DISCOVERY: {
                DeviceListScreen screen = (DeviceListScreen) host;
                // Discovery mode uses progress views the screen already holds, so they must be set
                // before execute is called.
                screen.progressBar.setVisibility(View.VISIBLE);
                screen.progressText.setVisibility(View.VISIBLE);
                super.onPreExecute();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public final void onPostExecute(Void aVoid) {
        switch (mode) {
            case MODE_IP_SCAN: {
                DeviceSearchActivity activity = (DeviceSearchActivity) host;
                activity.progressBar.setVisibility(View.GONE);
                activity.progressText.setVisibility(View.GONE);
                super.onPostExecute(aVoid);
                break;
            }
            case MODE_DEVICE_DISCOVERY: {
                DeviceListScreen screen = (DeviceListScreen) host;
                if (payload != null) {
                    // The count message appears at most once, and only when some network reports
                    // CONNECTED and the screen is still attached.
                    ConnectivityManager cm = (ConnectivityManager) screen.hostContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (cm != null) {
                        NetworkInfo[] networkInfos = cm.getAllNetworkInfo();
                        if (networkInfos != null) {
                            for (NetworkInfo networkInfo : networkInfos) {
                                if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                                    try {
                                        if (screen.isAttached()) {
                                            // For example, three devices give "3 " followed by
                                            // devicesFoundText.
                                            UiUtils.showToast(screen.hostContext, ((ArrayList<?>) payload).size() + " " + screen.devicesFoundText);
                                        }
                                    } catch (Exception e) {
                                        // the count message is optional
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
                // The progress views are hidden whether or not any devices were found.
                screen.progressBar.setVisibility(View.GONE);
                screen.progressText.setVisibility(View.GONE);
                ArrayList<FireTvDevice> devices = (ArrayList<FireTvDevice>) payload;
                // A new adapter replaces the previous one on each run, unless UiUtils.isRestricted
                // reports the context.
                if (devices != null && !UiUtils.isRestricted(screen.hostContext)) {
                    BaseAdapter adapter = new FireTvListAdapter(screen.hostContext, R.layout.firetv_list_item, devices, (byte) 1);
                    screen.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
                super.onPostExecute(aVoid);
                break;
            }
            default:
                break;
        }
    }
}
