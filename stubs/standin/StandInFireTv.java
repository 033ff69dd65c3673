// Stand-in for Fire TV devices on the network, which are not rebuilt here: it answers SSDP
// M-SEARCH on loopback UDP port 1900 and serves each device's description over loopback HTTP.
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Each device is "friendlyName|modelName|address"; its SSDP reply comes from that loopback
 * address, and its LOCATION is /device/N on the HTTP server. A device given as an address alone
 * answers with a short reply that has no LOCATION.
 */
public final class StandInFireTv implements Closeable {
    private final String[][] devices;
    private final HttpServer http;
    private final DatagramSocket ssdp;

    public StandInFireTv(String... devices) throws IOException {
        this.devices = new String[devices.length][];
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        for (int i = 0; i < devices.length; i++) {
            String[] device = devices[i].split("\\|");
            this.devices[i] = device;
            if (device.length < 3) {
                continue;
            }
            byte[] description = ("<?xml version=\"1.0\"?>\n<root><device><friendlyName>" + device[0]
                    + "</friendlyName>\n<modelName>" + device[1] + "</modelName></device></root>\n").getBytes();
            http.createContext("/device/" + i, exchange -> {
                exchange.sendResponseHeaders(200, description.length);
                try (OutputStream body = exchange.getResponseBody()) {
                    body.write(description);
                }
            });
        }
        http.start();
        ssdp = new DatagramSocket(new InetSocketAddress("127.0.0.1", 1900));
        Thread responder = new Thread(this::answer);
        responder.setDaemon(true);
        responder.start();
    }

    private void answer() {
        byte[] buffer = new byte[2048];
        try {
            while (true) {
                DatagramPacket search = new DatagramPacket(buffer, buffer.length);
                ssdp.receive(search);
                if (!new String(buffer, 0, search.getLength()).startsWith("M-SEARCH")) {
                    continue;
                }
                for (int i = 0; i < devices.length; i++) {
                    byte[] reply = (devices[i].length < 3 ? "HTTP/1.1 200 OK\r\n\r\n" : "HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nLOCATION: http://127.0.0.1:"
                            + http.getAddress().getPort() + "/device/" + i + "\r\nST: urn:dial-multiscreen-org:service:dial:1\r\n\r\n").getBytes();
                    try (DatagramSocket from = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(devices[i][devices[i].length - 1]), 0))) {
                        from.send(new DatagramPacket(reply, reply.length, search.getSocketAddress()));
                    }
                }
            }
        } catch (IOException closed) {
            // the stand-in was closed
        }
    }

    @Override
    public void close() {
        ssdp.close();
        http.stop(0);
    }
}
