package unnamed;

import java.io.IOException;

/** The 8-byte header of a RIFF chunk: its id, big-endian, and payload size, little-endian. */
public final class WavChunkHeader {
    public final int id;
    public final long size;

    private WavChunkHeader(int id, long size) {
        this.id = id;
        this.size = size;
    }

    /** Peeks the header at the input's peek position, using scratch to hold its bytes. */
    public static WavChunkHeader peek(ExtractorInput input, ParsableByteArray scratch) throws IOException {
        input.peekFully(scratch.data, 0, 8, false);
        scratch.setPosition(0);
        int id = scratch.readInt();
        return new WavChunkHeader(id, scratch.readLittleEndianUnsignedInt());
    }
}
