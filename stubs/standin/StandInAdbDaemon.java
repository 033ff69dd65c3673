// Stand-in for a Fire TV's adb daemon, which is not rebuilt here: it listens on a loopback TCP
// port without authentication and keeps the device's files in a folder of its own.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.util.Arrays;

import unnamed.AdbMessage;
import unnamed.AdbSession;

/**
 * Answers CNXN, runs "shell:" commands for real with the folder as working directory ("pm install"
 * only checks that the file is there and is a zip archive, as APKs are), and serves "sync:" SEND
 * and RECV over the folder, where device path /x/y is folder/x/y.
 */
public final class StandInAdbDaemon implements Closeable {
    private static final int SYNC_FAIL = 0x4c494146;
    private final ServerSocketChannel server;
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
        try (SocketChannel connection = channel) {
            while (true) {
                AdbMessage message = AdbMessage.readFrom(connection);
                if (message.command == AdbMessage.CNXN) {
                    send(connection, AdbMessage.CNXN, 0x01000000, 256 * 1024, "device::ro.product.model=AFTSTANDIN;\0".getBytes());
                } else if (message.command == AdbMessage.OPEN) {
                    String destination = new String(message.payload).replace("\0", "");
                    int id = nextId++;
                    int peer = message.arg0;
                    if (destination.startsWith("shell:")) {
                        send(connection, AdbMessage.OKAY, id, peer, new byte[0]);
                        byte[] output = shell(destination.substring(6));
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

    private byte[] shell(String command) throws IOException, InterruptedException {
        if (command.startsWith("pm install ")) {
            File apk = device(command.substring(command.lastIndexOf(' ') + 1));
            boolean zip = apk.isFile() && apk.length() > 4 && Arrays.equals(Arrays.copyOf(Files.readAllBytes(apk.toPath()), 4), new byte[]{'P', 'K', 3, 4});
            return (zip ? "Success\n" : "Failure [INSTALL_FAILED_INVALID_APK]\n").getBytes();
        }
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
                    readInt(in);
                    File file = device(path.substring(0, path.lastIndexOf(',')));
                    file.getParentFile().mkdirs();
                    Files.write(file.toPath(), content.toByteArray());
                    reply.write(header(AdbSession.SYNC_OKAY, 0));
                } else if (request == AdbSession.SYNC_RECV) {
                    File file = device(path);
                    if (file.isFile()) {
                        byte[] content = Files.readAllBytes(file.toPath());
                        reply.write(header(AdbSession.SYNC_DATA, content.length));
                        reply.write(content);
                        reply.write(header(AdbSession.SYNC_DONE, 0));
                    } else {
                        byte[] error = ("adb: error: remote object '" + path + "' does not exist").getBytes();
                        reply.write(header(SYNC_FAIL, error.length));
                        reply.write(error);
                    }
                } else {
                    return;
                }
                send(connection, AdbMessage.WRTE, id, peer, reply.toByteArray());
            }
        } catch (EOFException streamClosed) {
            // the app closed the sync stream
        }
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
