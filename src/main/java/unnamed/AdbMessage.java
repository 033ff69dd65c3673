/*
 * Frames ADB transport messages as bytes. create fills a message's fields, and writeTo puts the
 * header and payload into one buffer and sends it. readFrom reads a header, checks its magic
 * against the command, then reads exactly the payload length it announced. readFully blocks until
 * the requested count has arrived, so a short read never yields a partial message.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

/**
 * One ADB transport message: a 24-byte little-endian header (command, arg0, arg1, payload length,
 * payload checksum, magic) followed by the payload.
 */
public final class AdbMessage {
    public static final int CNXN = 0x4e584e43;
    public static final int OPEN = 0x4e45504f;
    public static final int OKAY = 0x59414b4f;
    public static final int CLSE = 0x45534c43;
    public static final int WRTE = 0x45545257;
    public static final int AUTH = 0x48545541;
    /** AUTH arg0: the device's token, the app's signature of it, the app's public key. */
    public static final int AUTH_TOKEN = 1;
    public static final int AUTH_SIGNATURE = 2;
    public static final int AUTH_RSAPUBLICKEY = 3;
    /**
     * This is six 4-byte ints, and writeTo sizes its buffer as this plus the payload length.
     */
    public static final int HEADER_LENGTH = 24;

    public int command;
    public int arg0;
    public int arg1;
    /**
     * The payload starts empty rather than null, so a message with no payload writes a bare
     * 24-byte header.
     */
    public byte[] payload = new byte[0];

    public AdbMessage(byte tag) {
    }

    public static AdbMessage create(int command, int arg0, int arg1, byte[] payload) {
        AdbMessage message = new AdbMessage((byte) 0);
        message.command = command;
        message.arg0 = arg0;
        message.arg1 = arg1;
        message.setPayload(payload);
        return message;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    /**
     * The checksum is the sum of the payload's unsigned bytes; the magic is the command with all
     * bits inverted.
     */
    public void writeTo(WritableByteChannel channel) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(HEADER_LENGTH + payload.length).order(ByteOrder.LITTLE_ENDIAN);
        int checksum = 0;
        // Masking with 0xff stops negative bytes from subtracting: the payload {(byte) 0xff, 1}
        // sums to 255 + 1 = 256, not -1 + 1 = 0.
        for (byte b : payload) {
            checksum += b & 0xff;
        }
        buffer.putInt(command).putInt(arg0).putInt(arg1).putInt(payload.length).putInt(checksum).putInt(~command).put(payload);
        // flip sets the limit to the bytes written and the position to 0, so the loop below sends
        // from the start.
        buffer.flip();
        // A channel may take only part of the buffer per call, so the loop repeats until nothing
        // remains.
        while (buffer.hasRemaining()) {
            channel.write(buffer);
        }
    }

    public static AdbMessage readFrom(ReadableByteChannel channel) throws IOException {
        ByteBuffer header = readFully(channel, HEADER_LENGTH).order(ByteOrder.LITTLE_ENDIAN);
        int command = header.getInt();
        int arg0 = header.getInt();
        int arg1 = header.getInt();
        int length = header.getInt();
        // The checksum is read past and not compared.
        header.getInt();
        // The magic must equal the command with its bits inverted; command 0, for example, needs
        // magic -1.
        if (header.getInt() != ~command) {
            throw new IOException("Bad ADB message magic");
        }
        return create(command, arg0, arg1, readFully(channel, length).array());
    }

    private static ByteBuffer readFully(ReadableByteChannel channel, int length) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(length);
        while (buffer.hasRemaining()) {
            // read returns -1 at end of stream, and without this check the loop would spin forever
            // on a closed socket.
            if (channel.read(buffer) < 0) {
                throw new EOFException("Connection closed by peer");
            }
        }
        buffer.flip();
        return buffer;
    }
}
