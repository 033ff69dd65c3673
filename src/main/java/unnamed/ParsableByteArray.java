package unnamed;

/**
 * A byte array read from a moving position.
 */
public final class ParsableByteArray {
    public final byte[] data;
    private int position;

    public ParsableByteArray(int length) {
        this.data = new byte[length];
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int bytesLeft() {
        return data.length - position;
    }

    public int readUnsignedByte() {
        return data[position++] & 0xff;
    }

    /** Four bytes, most significant first. */
    public int readInt() {
        return readUnsignedByte() << 24 | readUnsignedByte() << 16 | readUnsignedByte() << 8 | readUnsignedByte();
    }

    /** Four bytes, least significant first, as a non-negative value. */
    public long readLittleEndianUnsignedInt() {
        return Integer.reverseBytes(readInt()) & 0xffffffffL;
    }

    public void readBytes(byte[] buffer, int offset, int length) {
        System.arraycopy(data, position, buffer, offset, length);
        position += length;
    }
}
