package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The app's ADB client over TCP. One stream is open at a time: a shell command, or the sync
 * service for pushing and pulling files.
 */
public final class AdbSession {
    public static final int SYNC_SEND = 0x444e4553;
    public static final int SYNC_RECV = 0x56434552;
    public static final int SYNC_DATA = 0x41544144;
    public static final int SYNC_DONE = 0x454e4f44;
    public static final int SYNC_OKAY = 0x59414b4f;
    /** Largest DATA chunk the sync service takes. */
    private static final int SYNC_DATA_MAX = 64 * 1024;

    public String host;
    public String port;
    public SocketChannel channel;
    private int maxData = 4096;
    private int nextLocalId = 1;
    private int localId;
    private int remoteId;
    private boolean closed;
    private byte[] inbox = new byte[0];
    private int inboxPosition;

    /**
     * Any I/O failure becomes an IllegalStateException with its message, as does a reply that is
     * not CNXN.
     */
    public String connect() {
        try {
            channel = SocketChannel.open(new InetSocketAddress(host, Integer.parseInt(port)));
            AdbMessage.create(AdbMessage.CNXN, 0x01000000, 256 * 1024, "host::\0".getBytes()).writeTo(channel);
            AdbMessage reply = AdbMessage.readFrom(channel);
            if (reply.command != AdbMessage.CNXN) {
                throw new IllegalStateException("Not received expected CNXN response");
            }
            maxData = reply.arg1;
            return "Connected to " + host + ":" + port;
        } catch (IOException e) {
            throw new IllegalStateException(String.valueOf(e.getMessage()), e);
        }
    }

    /** Runs the command in the device's shell and returns its output lines. */
    public ArrayList shell(String command) throws IOException {
        open("shell:" + command);
        try {
            while (!closed) {
                receive();
            }
            ArrayList lines = new ArrayList();
            String text = new String(inbox, inboxPosition, inbox.length - inboxPosition);
            for (String line : text.split("\r?\n")) {
                if (!line.isEmpty()) {
                    lines.add(line);
                }
            }
            return lines;
        } finally {
            close();
        }
    }

    /** Sends the local file to request.remotePath through the sync service. */
    public AdbResponse push(InstallRequest request) throws IOException {
        byte[] content = Files.readAllBytes(request.file.toPath());
        open("sync:");
        try {
            write(AdbJsonUtil.createStringPacket(SYNC_SEND, request.remotePath + ",33188"));
            int chunk = Math.min(SYNC_DATA_MAX, maxData);
            for (int offset = 0; offset < content.length; offset += chunk) {
                int length = Math.min(chunk, content.length - offset);
                write(AdbJsonUtil.createEmptyPacket(length));
                write(AdbMessage.create(AdbMessage.WRTE, 0, 0, Arrays.copyOfRange(content, offset, offset + length)));
            }
            write(AdbJsonUtil.createSizedPacket((int) (request.file.lastModified() / 1000)));
            int status = readInt();
            int length = readInt();
            return status == SYNC_OKAY ? new AdbResponse(true, new ArrayList()) : failure(length);
        } finally {
            close();
        }
    }

    /** Fetches request.remotePath into the local file; the file is written only once all data came. */
    public AdbResponse pull(InstallRequest request) throws IOException {
        open("sync:");
        try {
            write(AdbJsonUtil.createStringPacket(SYNC_RECV, request.remotePath));
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            while (true) {
                int id = readInt();
                int length = readInt();
                if (id == SYNC_DONE) {
                    break;
                }
                if (id != SYNC_DATA) {
                    return failure(length);
                }
                content.write(read(length));
            }
            AdbJsonUtil.writeBytesToFile(request.file, content.toByteArray());
            return new AdbResponse(true, new ArrayList());
        } finally {
            close();
        }
    }

    /** Pushes the APK to a temporary device path and installs it from there with pm. */
    public AdbResponse install(File apk) throws IOException {
        String remotePath = "/data/local/tmp/" + apk.getName();
        AdbResponse pushed = push(new InstallRequest(apk, remotePath));
        if (!pushed.success) {
            return pushed;
        }
        ArrayList output = shell("pm install -r " + remotePath);
        return new AdbResponse(output.contains("Success"), output);
    }

    private AdbResponse failure(int messageLength) throws IOException {
        ArrayList output = new ArrayList();
        output.add(new String(read(messageLength)));
        return new AdbResponse(false, output);
    }

    private void open(String destination) throws IOException {
        if (remoteId != 0) {
            throw new IOException("Need a connection with empty remote id");
        }
        localId = nextLocalId++;
        closed = false;
        inbox = new byte[0];
        inboxPosition = 0;
        AdbMessage.create(AdbMessage.OPEN, localId, 0, (destination + "\0").getBytes()).writeTo(channel);
        while (remoteId == 0 && !closed) {
            AdbMessage reply = receive();
            if (reply.command == AdbMessage.OKAY && reply.arg1 == localId) {
                remoteId = reply.arg0;
            }
        }
        if (remoteId == 0) {
            throw new IOException("Open " + destination.substring(0, destination.indexOf(':'))
                    + " did not create a remote id");
        }
    }

    /**
     * Reads one message. Data for the open stream is acknowledged and kept in the inbox; messages
     * for streams closed earlier are dropped.
     */
    private AdbMessage receive() throws IOException {
        AdbMessage message = AdbMessage.readFrom(channel);
        if (message.arg1 == localId) {
            if (message.command == AdbMessage.WRTE) {
                byte[] joined = Arrays.copyOfRange(inbox, inboxPosition, inbox.length + message.payload.length);
                System.arraycopy(message.payload, 0, joined, inbox.length - inboxPosition, message.payload.length);
                inbox = joined;
                inboxPosition = 0;
                AdbMessage.create(AdbMessage.OKAY, localId, remoteId, new byte[0]).writeTo(channel);
            } else if (message.command == AdbMessage.CLSE) {
                closed = true;
            }
        }
        return message;
    }

    /** Sends the packet on the open stream and waits for the device to acknowledge it. */
    private void write(AdbMessage packet) throws IOException {
        packet.arg0 = localId;
        packet.arg1 = remoteId;
        packet.writeTo(channel);
        while (true) {
            AdbMessage reply = receive();
            if (reply.command == AdbMessage.OKAY && reply.arg1 == localId) {
                return;
            }
            if (closed) {
                throw new EOFException("Stream closed by device");
            }
        }
    }

    private byte[] read(int length) throws IOException {
        while (inbox.length - inboxPosition < length) {
            if (closed) {
                throw new EOFException("Stream closed by device");
            }
            receive();
        }
        inboxPosition += length;
        return Arrays.copyOfRange(inbox, inboxPosition - length, inboxPosition);
    }

    private int readInt() throws IOException {
        return ByteBuffer.wrap(read(4)).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    private void close() throws IOException {
        if (remoteId != 0) {
            AdbMessage.create(AdbMessage.CLSE, localId, remoteId, new byte[0]).writeTo(channel);
        }
        remoteId = 0;
    }
}
