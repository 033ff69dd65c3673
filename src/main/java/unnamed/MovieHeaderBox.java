package unnamed;

import java.nio.ByteBuffer;

/**
 * The mvhd box. Version 1 has 64-bit creation and modification times and duration; version 0
 * has 32-bit ones.
 */
public final class MovieHeaderBox extends Mp4Box {
    public final long timescale;
    public final long duration;

    public MovieHeaderBox(ByteBuffer payload) {
        super("mvhd");
        int version = payload.get() & 0xff;
        payload.position(payload.position() + 3 + (version == 1 ? 16 : 8));
        timescale = payload.getInt() & 0xffffffffL;
        duration = version == 1 ? payload.getLong() : payload.getInt() & 0xffffffffL;
    }
}
