package unnamed;

import java.io.EOFException;
import java.io.IOException;

/**
 * Media input held in memory, read with a read position and a peek position that runs ahead of
 * it. Skipping moves the read position and brings the peek position back to it.
 */
public final class ExtractorInput {
    private final byte[] data;
    private int position;
    private int peekPosition;

    public ExtractorInput(byte[] data) {
        this.data = data;
    }

    /**
     * Copies the next bytes after the peek position. At the end of the input it returns false when
     * allowEndOfInput is set and nothing was peeked, else throws EOFException.
     */
    public boolean peekFully(byte[] target, int offset, int length, boolean allowEndOfInput) throws IOException {
        if (!advance(peekPosition, length, allowEndOfInput)) {
            return false;
        }
        System.arraycopy(data, peekPosition, target, offset, length);
        peekPosition += length;
        return true;
    }

    public boolean skipFully(int length, boolean allowEndOfInput) throws IOException {
        if (!advance(position, length, allowEndOfInput)) {
            return false;
        }
        position += length;
        peekPosition = position;
        return true;
    }

    private boolean advance(int from, int length, boolean allowEndOfInput) throws IOException {
        if (from + length <= data.length) {
            return true;
        }
        if (allowEndOfInput && from == data.length) {
            return false;
        }
        throw new EOFException();
    }
}
