package unnamed;

/** How a file write opens its file. */
public enum WriteOption {
    /** Writes after the existing content instead of replacing it. */
    APPEND
}
