/*
 * Snapshots a collection's toArray result once and serves every read from that array. The set, add
 * and remove calls of AbstractList are not overridden, so they throw
 * UnsupportedOperationException.
 */
package unnamed;

import java.util.AbstractList;
import java.util.Collection;

/** An unmodifiable copy of a collection, in its iteration order. */
public final class ImmutableSequence extends AbstractList {

    private final Object[] items;

    private ImmutableSequence(Object[] items) {
        this.items = items;
    }

    public static ImmutableSequence copyOf(Collection collection) {
        return new ImmutableSequence(collection.toArray());
    }

    @Override
    public Object get(int index) {
        // An index outside 0 to size() - 1 throws ArrayIndexOutOfBoundsException, a kind of
        // IndexOutOfBoundsException.
        return items[index];
    }

    @Override
    public int size() {
        return items.length;
    }

    @Override
    public SequenceCursor iterator() {
        return new SequenceCursor(items);
    }
}
