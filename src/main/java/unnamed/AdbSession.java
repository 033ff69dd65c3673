package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;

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
    public static final int SYNC_STAT = 0x54415453;
    /** DER prefix of a SHA-1 DigestInfo: the device's token is signed as a SHA-1 digest. */
    public static final byte[] SHA1_DIGEST_INFO = {0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2b, 0x0e, 0x03, 0x02, 0x1a, 0x05, 0x00, 0x04, 0x14};
    /** The app's ADB key, made on first use. */
    private static KeyPair appKey;
    /** Largest DATA chunk the sync service takes. */
    public static final int SYNC_DATA_MAX = 64 * 1024;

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
     * A device that asks for authentication gets the token signed with the app's key; when it
     * does not know the key, it gets the public key and answers CNXN once the TV's user allows
     * it. Any failure to reach the device, including an unknown host or a bad port, becomes an
     * IllegalStateException with its message, as does a reply that is not CNXN.
     */
    public String connect() {
        try {
            channel = SocketChannel.open(new InetSocketAddress(InetAddress.getByName(host), Integer.parseInt(port)));
            AdbMessage.create(AdbMessage.CNXN, 0x01000000, 256 * 1024, "host::\0".getBytes()).writeTo(channel);
            AdbMessage reply = AdbMessage.readFrom(channel);
            if (reply.command == AdbMessage.AUTH) {
                Signature signature = Signature.getInstance("NONEwithRSA");
                signature.initSign(appKey().getPrivate());
                signature.update(SHA1_DIGEST_INFO);
                signature.update(reply.payload);
                AdbMessage.create(AdbMessage.AUTH, AdbMessage.AUTH_SIGNATURE, 0, signature.sign()).writeTo(channel);
                reply = AdbMessage.readFrom(channel);
                if (reply.command == AdbMessage.AUTH) {
                    AdbMessage.create(AdbMessage.AUTH, AdbMessage.AUTH_RSAPUBLICKEY, 0, publicKey()).writeTo(channel);
                    reply = AdbMessage.readFrom(channel);
                }
            }
            if (reply.command != AdbMessage.CNXN) {
                throw new IllegalStateException("Not received expected CNXN response");
            }
            maxData = reply.arg1;
            return "Socket connected to " + host + ":" + port;
        } catch (IOException | IllegalArgumentException | GeneralSecurityException e) {
            throw new IllegalStateException(String.valueOf(e.getMessage()), e);
        }
    }

    private static synchronized KeyPair appKey() throws GeneralSecurityException {
        if (appKey == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            appKey = generator.generateKeyPair();
        }
        return appKey;
    }

    /**
     * Android's encoding of the public key: modulus length in words (64), -1/n mod 2^32, the
     * modulus, R^2 mod n with R = 2^2048 and the exponent, all little-endian; then base64, a
     * space, the key's name and a NUL.
     */
    private static byte[] publicKey() throws GeneralSecurityException {
        RSAPublicKey key = (RSAPublicKey) appKey().getPublic();
        BigInteger modulus = key.getModulus();
        ByteBuffer encoded = ByteBuffer.allocate(524).order(ByteOrder.LITTLE_ENDIAN);
        encoded.putInt(64).putInt(modulus.modInverse(BigInteger.ONE.shiftLeft(32)).negate().intValue());
        for (BigInteger number : new BigInteger[]{modulus, BigInteger.ONE.shiftLeft(4096).mod(modulus)}) {
            byte[] bigEndian = number.toByteArray();
            for (int i = 0; i < 256; i++) {
                encoded.put(i < bigEndian.length ? bigEndian[bigEndian.length - 1 - i] : 0);
            }
        }
        encoded.putInt(key.getPublicExponent().intValue());
        return (Base64.getEncoder().encodeToString(encoded.array()) + " appstofiretv\0").getBytes();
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

    /**
     * Sends the local file to request.remotePath through the sync service. A missing local file
     * and the device's refusal come back in adb's words.
     */
    public AdbResponse push(InstallRequest request) throws IOException {
        if (!request.file.exists()) {
            return error("cannot stat '" + request.file + "': No such file or directory");
        }
        byte[] content = Files.readAllBytes(request.file.toPath());
        open("sync:");
        try {
            write(AdbJsonUtil.createStringPacket(SYNC_SEND, request.remotePath + ",33188"));
            int chunk = Math.min(SYNC_DATA_MAX, maxData);
            for (int offset = 0; offset < content.length; offset += chunk) {
                int length = Math.min(chunk, content.length - offset);
                write(AdbJsonUtil.createDataPacket(length));
                write(AdbMessage.create(AdbMessage.WRTE, 0, 0, Arrays.copyOfRange(content, offset, offset + length)));
            }
            write(AdbJsonUtil.createDonePacket((int) (request.file.lastModified() / 1000)));
            int status = readInt();
            int length = readInt();
            return status == SYNC_OKAY ? new AdbResponse(true, new ArrayList())
                    : error("failed to copy '" + request.file + "' to '" + request.remotePath + "': remote " + new String(read(length)));
        } finally {
            close();
        }
    }

    /**
     * Fetches request.remotePath into the local file; the file is written only once all data came,
     * and not at all when the device reports no such path.
     */
    public AdbResponse pull(InstallRequest request) throws IOException {
        open("sync:");
        try {
            write(AdbJsonUtil.createStringPacket(SYNC_STAT, request.remotePath));
            // STAT reply: id, mode, size, time; mode 0 means the path does not exist.
            readInt();
            int mode = readInt();
            read(8);
            if (mode == 0) {
                return error("remote object '" + request.remotePath + "' does not exist");
            }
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

    private static AdbResponse error(String message) {
        ArrayList output = new ArrayList();
        output.add("adb: error: " + message);
        return new AdbResponse(false, output);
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
