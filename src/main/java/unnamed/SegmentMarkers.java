package unnamed;

public final class SegmentMarkers {
    /** Stands in the place of a segment that is gone. */
    public static final Object CLOSED = new Object();

    private SegmentMarkers() {
    }
}
