package unnamed;

/** A caught exception worth reporting, and when it happened. */
public final class NonFatalEvent {
    public final long timestampMillis;
    public final Throwable error;

    public NonFatalEvent(long timestampMillis, Throwable error) {
        this.timestampMillis = timestampMillis;
        this.error = error;
    }

    /** The line written for the event: time, exception class and message. */
    @Override
    public String toString() {
        return timestampMillis + "\t" + error;
    }
}
