/*
 * Hands out the array's elements in index order, one per next call, until the index reaches the
 * array's length.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/** A read-only iterator over an array. */
public final class SequenceCursor implements Iterator {
    private final Object[] items;
    /**
     * Index of the element the next call returns; starts at zero.
     */
    private int next;

    public SequenceCursor(Object[] items) {
        this.items = items;
    }

    @Override
    public boolean hasNext() {
        return next < items.length;
    }

    @Override
    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return items[next++];
    }
}
