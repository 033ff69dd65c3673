package unnamed;

import java.nio.ByteBuffer;

/** Makes a box object from a box's type and payload. */
public class BoxParser {
    public static final BoxParser DEFAULT = new BoxParser();

    /** moov and mvhd get their own classes; any other type stays a plain box. */
    public Mp4Box parse(String type, ByteBuffer payload) {
        switch (type) {
            case "moov":
                return new MovieBox(new BufferDataSource(payload), this);
            case "mvhd":
                return new MovieHeaderBox(payload);
            default:
                return new Mp4Box(type);
        }
    }
}
