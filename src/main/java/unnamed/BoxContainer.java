package unnamed;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * A box that holds other boxes. Child boxes are parsed from source one at a time, as they are
 * asked for; next becomes EOF once source is used up.
 */
public class BoxContainer extends Mp4Box {
    public static final Object EOF = new Object();

    public final ArrayList boxes = new ArrayList();
    public final BufferDataSource source;
    public final BoxParser parser;
    public Object next;

    public BoxContainer(String type, BufferDataSource source, BoxParser parser) {
        super(type);
        this.source = source;
        this.parser = parser;
    }

    /**
     * Parses the next child into boxes. A size of 1 means a 64-bit size follows the type, and 0
     * means the box runs to the end. Returns false at the end of the source.
     */
    public boolean parseNext() {
        if (next == EOF || source.remaining() < 8) {
            next = EOF;
            return false;
        }
        ByteBuffer header = source.read(8);
        long size = header.getInt() & 0xffffffffL;
        byte[] type = new byte[4];
        header.get(type);
        int headerLength = 8;
        if (size == 1) {
            size = source.read(8).getLong();
            headerLength = 16;
        } else if (size == 0) {
            size = source.remaining() + 8L;
        }
        boxes.add(parser.parse(new String(type), source.read((int) (size - headerLength))));
        return true;
    }
}
