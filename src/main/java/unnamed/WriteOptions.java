/*
 * Holds the write-option set used when no option is asked for.
 */
package unnamed;

import java.util.EnumSet;

public final class WriteOptions {
    /** Replaces a file's content. */
    public static final OptionSet DEFAULT = new OptionSet(EnumSet.noneOf(WriteOption.class));

    private WriteOptions() {
    }
}
