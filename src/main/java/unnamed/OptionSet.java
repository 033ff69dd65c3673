/*
 * Keeps its own copy of a set of write options for membership checks.
 */
package unnamed;

import java.util.EnumSet;
import java.util.Set;

/** A fixed set of write options. */
public final class OptionSet {
    private final Set<WriteOption> options;

    public OptionSet(Set<WriteOption> options) {
        // EnumSet.copyOf throws IllegalArgumentException for an empty set that is not itself an
        // EnumSet.
        this.options = EnumSet.copyOf(options);
    }

    public boolean contains(WriteOption option) {
        return options.contains(option);
    }
}
