package unnamed;

/** One segment of a segmented list. */
public final class ListSegment {
    public final long id;

    public ListSegment(long id) {
        this.id = id;
    }
}
