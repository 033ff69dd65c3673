// Stand-in for a Fire TV's adb daemon, which is not rebuilt here: it listens on a loopback TCP
// port, requires authentication and keeps the device's files in a folder of its own.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import unnamed.AdbMessage;
import unnamed.AdbSession;

/**
 * Answers CNXN with an AUTH token and accepts a signature only from a key in
 * /data/misc/adb/adb_keys; a public key sent with AUTH type 3 is added there, as when the TV's
 * user allows it. Then it runs "shell:" commands for real with the folder as working directory
 * ("pm install" only checks that the file is there and is a zip archive, as APKs are), and serves
 * "sync:" STAT, SEND and RECV over the folder, where device path /x/y is folder/x/y.
 */
public final class StandInAdbDaemon implements Closeable {
    /**
     * Runs an adb endpoint on a loopback port. An acceptor thread gives each connection its own
     * worker thread. The worker goes through the CNXN/AUTH handshake, then serves each OPEN as
     * either a shell command or a sync session, which it reads through StreamInput. Unlike a real
     * adbd, files live under the given folder rather than at the device's root.
     */
    private static final int SYNC_FAIL = 0x4c494146;
    private final ServerSocketChannel server;
    private final SecureRandom random = new SecureRandom();
    public final File folder;

    public StandInAdbDaemon(File folder) throws IOException {
        this.folder = folder;
        server = ServerSocketChannel.open().bind(new InetSocketAddress("127.0.0.1", 0));
        Thread acceptor = new Thread(() -> {
            try {
                while (true) {
                    SocketChannel connection = server.accept();
                    Thread worker = new Thread(() -> serve(connection));
                    worker.setDaemon(true);
                    worker.start();
                }
            } catch (IOException closed) {
                // the daemon was closed
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int port() throws IOException {
        return ((InetSocketAddress) server.getLocalAddress()).getPort();
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    /** One connection: streams are handled one after the other, as the app opens them. */
    private void serve(SocketChannel channel) {
        int nextId = 1;
        byte[] token = new byte[20];
        boolean authenticated = false;
        try (SocketChannel connection = channel) {
            while (true) {
                AdbMessage message = AdbMessage.readFrom(connection);
                if (message.command == AdbMessage.AUTH && message.arg0 == AdbMessage.AUTH_RSAPUBLICKEY && decode(new String(message.payload)) != null) {
                    Files.write(keysFile().toPath(), (new String(message.payload).replace("\0", "") + "\n").getBytes(),
                            StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                    authenticated = true;
                } else if (message.command == AdbMessage.AUTH && message.arg0 == AdbMessage.AUTH_SIGNATURE) {
                    authenticated = knownKeySigned(token, message.payload);
                }
                if (message.command == AdbMessage.CNXN || (message.command == AdbMessage.AUTH && !authenticated)) {
                    random.nextBytes(token);
                    send(connection, AdbMessage.AUTH, AdbMessage.AUTH_TOKEN, 0, token);
                } else if (message.command == AdbMessage.AUTH) {
                    // The banner here is fixed and names one model with no other properties,
                    // whereas a real device reports its own product properties and features.
                    send(connection, AdbMessage.CNXN, 0x01000000, 256 * 1024, "device::ro.product.model=AFTSTANDIN;\0".getBytes());
                } else if (message.command == AdbMessage.OPEN && authenticated) {
                    String destination = new String(message.payload).replace("\0", "");
                    int id = nextId++;
                    int peer = message.arg0;
                    if (destination.startsWith("shell:")) {
                        send(connection, AdbMessage.OKAY, id, peer, new byte[0]);
                        byte[] output = shell(destination.substring(6));
                        // Output is collected until the command exits, then sent in 4096-byte
                        // WRTEs without waiting for the app's OKAY between them. A real adbd
                        // streams output as it arrives and waits for each OKAY. The app's OKAYs
                        // fall through the loop above unanswered.
                        for (int offset = 0; offset < output.length; offset += 4096) {
                            send(connection, AdbMessage.WRTE, id, peer, Arrays.copyOfRange(output, offset, Math.min(output.length, offset + 4096)));
                        }
                        send(connection, AdbMessage.CLSE, id, peer, new byte[0]);
                    } else if (destination.equals("sync:")) {
                        send(connection, AdbMessage.OKAY, id, peer, new byte[0]);
                        sync(connection, id, peer);
                    } else {
                        send(connection, AdbMessage.CLSE, 0, peer, new byte[0]);
                    }
                }
            }
        } catch (IOException | InterruptedException ended) {
            // the app closed the connection
        }
    }

    private File keysFile() {
        File keys = device("/data/misc/adb/adb_keys");
        keys.getParentFile().mkdirs();
        return keys;
    }

    /** Whether the signature, raised to a known key's exponent, is the token's PKCS#1 v1.5 block. */
    private boolean knownKeySigned(byte[] token, byte[] signature) throws IOException {
        if (!keysFile().isFile()) {
            return false;
        }
        byte[] block = new byte[256];
        Arrays.fill(block, 2, 256 - 36, (byte) 0xff);
        block[1] = 1;
        System.arraycopy(AdbSession.SHA1_DIGEST_INFO, 0, block, 256 - 35, 15);
        System.arraycopy(token, 0, block, 256 - 20, 20);
        for (String line : Files.readAllLines(keysFile().toPath())) {
            BigInteger[] key = decode(line);
            if (key != null && new BigInteger(1, signature).modPow(key[1], key[0]).equals(new BigInteger(1, block))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Modulus and exponent of a key in Android's encoding, or null when it is not a 2048-bit key
     * whose -1/n mod 2^32 and R^2 mod n agree with its modulus.
     */
    private static BigInteger[] decode(String line) {
        byte[] encoded;
        try {
            encoded = Base64.getDecoder().decode(line.split("[ \0]")[0]);
        } catch (IllegalArgumentException notBase64) {
            return null;
        }
        if (encoded.length != 524) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.wrap(encoded).order(ByteOrder.LITTLE_ENDIAN);
        int words = buffer.getInt();
        int n0inv = buffer.getInt();
        BigInteger modulus = littleEndian(buffer);
        BigInteger rr = littleEndian(buffer);
        BigInteger exponent = BigInteger.valueOf(buffer.getInt());
        boolean consistent = words == 64 && modulus.testBit(0) && n0inv * modulus.intValue() == -1
                && rr.equals(BigInteger.ONE.shiftLeft(4096).mod(modulus));
        return consistent ? new BigInteger[]{modulus, exponent} : null;
    }

    private static BigInteger littleEndian(ByteBuffer buffer) {
        byte[] bigEndian = new byte[256];
        for (int i = 255; i >= 0; i--) {
            bigEndian[i] = buffer.get();
        }
        return new BigInteger(1, bigEndian);
    }

    private byte[] shell(String command) throws IOException, InterruptedException {
        if (command.startsWith("pm install ")) {
            File apk = device(command.substring(command.lastIndexOf(' ') + 1));
            boolean zip = apk.isFile() && apk.length() > 4 && Arrays.equals(Arrays.copyOf(Files.readAllBytes(apk.toPath()), 4), new byte[]{'P', 'K', 3, 4});
            return (zip ? "Success\n" : "Failure [INSTALL_FAILED_INVALID_APK]\n").getBytes();
        }
        // The command runs in the host's sh with the folder as working directory, so an absolute
        // path in it names a host file, not folder/x as sync paths do.
        Process process = new ProcessBuilder("sh", "-c", command).directory(folder).redirectErrorStream(true).start();
        byte[] output = process.getInputStream().readAllBytes();
        process.waitFor();
        return output;
    }

    /** Serves sync requests until the app closes the stream. */
    private void sync(SocketChannel connection, int id, int peer) throws IOException {
        DataInputStream in = new DataInputStream(new StreamInput(connection, id, peer));
        try {
            while (true) {
                int request = readInt(in);
                String path = new String(readBytes(in, readInt(in)));
                ByteArrayOutputStream reply = new ByteArrayOutputStream();
                if (request == AdbSession.SYNC_SEND) {
                    ByteArrayOutputStream content = new ByteArrayOutputStream();
                    while (readInt(in) == AdbSession.SYNC_DATA) {
                        content.write(readBytes(in, readInt(in)));
                    }
                    // The modification time carried by the DONE word is read and dropped, where a
                    // real adbd sets it on the written file.
                    readInt(in);
                    // The ",mode" suffix is cut off and ignored, so the file gets the host's
                    // default permissions rather than the mode the app sent.
                    File file = device(path.substring(0, path.lastIndexOf(',')));
                    file.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(file)) {
                        out.write(content.toByteArray());
                        reply.write(header(AdbSession.SYNC_OKAY, 0));
                    } catch (FileNotFoundException e) {
                        fail(reply, "couldn't create file", e);
                    }
                } else if (request == AdbSession.SYNC_RECV) {
                    try (InputStream file = new FileInputStream(device(path))) {
                        byte[] chunk;
                        while ((chunk = file.readNBytes(AdbSession.SYNC_DATA_MAX)).length > 0) {
                            reply.write(header(AdbSession.SYNC_DATA, chunk.length));
                            reply.write(chunk);
                            send(connection, AdbMessage.WRTE, id, peer, reply.toByteArray());
                            reply.reset();
                        }
                        reply.write(header(AdbSession.SYNC_DONE, 0));
                    } catch (FileNotFoundException e) {
                        fail(reply, "open failed", e);
                    }
                } else if (request == AdbSession.SYNC_STAT) {
                    // id and mode, then size and time; all zero when the path does not exist
                    File file = device(path);
                    boolean exists = file.exists();
                    reply.write(header(AdbSession.SYNC_STAT, exists ? (Integer) Files.getAttribute(file.toPath(), "unix:mode") : 0));
                    reply.write(header(exists ? (int) file.length() : 0, exists ? (int) (file.lastModified() / 1000) : 0));
                } else {
                    return;
                }
                send(connection, AdbMessage.WRTE, id, peer, reply.toByteArray());
            }
        } catch (EOFException streamClosed) {
            // the app closed the sync stream
        }
    }

    /** FAIL with the system's reason, which Java gives in parentheses after the path. */
    private static void fail(ByteArrayOutputStream reply, String what, FileNotFoundException e) throws IOException {
        String message = e.getMessage();
        byte[] error = (what + ": " + message.substring(message.lastIndexOf('(') + 1, message.length() - 1)).getBytes();
        reply.write(header(SYNC_FAIL, error.length));
        reply.write(error);
    }

    private File device(String path) {
        return new File(folder, path);
    }

    private static byte[] header(int id, int length) {
        return ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(id).putInt(length).array();
    }

    private static int readInt(DataInputStream in) throws IOException {
        return Integer.reverseBytes(in.readInt());
    }

    private static byte[] readBytes(DataInputStream in, int length) throws IOException {
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        return bytes;
    }

    private static void send(SocketChannel connection, int command, int arg0, int arg1, byte[] payload) throws IOException {
        AdbMessage.create(command, arg0, arg1, payload).writeTo(connection);
    }

    /** The bytes the app writes on one stream; each write is acknowledged, and CLSE ends it. */
    private static final class StreamInput extends InputStream {
        private final SocketChannel connection;
        private final int id;
        private final int peer;
        private byte[] data = new byte[0];
        private int position;
        private boolean closed;

        StreamInput(SocketChannel connection, int id, int peer) {
            this.connection = connection;
            this.id = id;
            this.peer = peer;
        }

        @Override
        public int read() throws IOException {
            while (position == data.length) {
                if (closed) {
                    return -1;
                }
                AdbMessage message = AdbMessage.readFrom(connection);
                if (message.command == AdbMessage.WRTE) {
                    send(connection, AdbMessage.OKAY, id, peer, new byte[0]);
                    data = message.payload;
                    position = 0;
                } else if (message.command == AdbMessage.CLSE) {
                    closed = true;
                }
            }
            return data[position++] & 0xff;
        }
    }
}
