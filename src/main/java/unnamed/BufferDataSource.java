package unnamed;

import java.nio.ByteBuffer;

/** Bytes of a ByteBuffer, read from its position to its limit. */
public final class BufferDataSource {
    private final ByteBuffer buffer;

    public BufferDataSource(ByteBuffer buffer) {
        this.buffer = buffer.slice();
    }

    public int remaining() {
        return buffer.remaining();
    }

    /** The next length bytes as a buffer of their own; the source moves past them. */
    public ByteBuffer read(int length) {
        ByteBuffer part = buffer.slice();
        part.limit(length);
        buffer.position(buffer.position() + length);
        return part;
    }
}
