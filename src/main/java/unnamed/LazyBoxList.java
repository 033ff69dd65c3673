/*
 * Presents the boxes as a list that parses on demand: parsed holds the boxes read so far, and
 * container.parseNext is called for more until it returns false. get parses only until the
 * requested index fits, size parses to the end, and the iterator turns to the container only once
 * the cached boxes are used up.
 */
package unnamed;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;

/** The boxes already parsed, followed by those the container parses while iterating. */
public final class LazyBoxList extends AbstractList {
    private final ArrayList parsed;
    private final BoxContainer container;

    public LazyBoxList(ArrayList parsed, BoxContainer container) {
        this.parsed = parsed;
        this.container = container;
    }

    @Override
    public Object get(int index) {
        while (parsed.size() <= index && container.parseNext()) {
            // parse on until the index is reached
        }
        // If parsing ends before the index is reached, this throws IndexOutOfBoundsException.
        return parsed.get(index);
    }

    @Override
    public int size() {
        // Forces the whole container to be parsed, even when only the first boxes are needed.
        while (container.parseNext()) {
            // parse everything
        }
        return parsed.size();
    }

    @Override
    public Iterator iterator() {
        return new Iterator() {
            private int index;

            @Override
            public boolean hasNext() {
                return index < parsed.size() || container.parseNext();
            }

            @Override
            public Object next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                return parsed.get(index++);
            }
        };
    }
}
