package unnamed;

/** Records named events at a time; handed in by callers. */
public interface EventLogger {
    void record(EventContext context, long elapsedRealtimeMillis, String... eventNames);
}
