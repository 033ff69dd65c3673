package unnamed;

/** A playing stream: its latest event and the listener that hears of it. */
public final class StreamSession {
    public StreamEvent current;
    public ListenerRef listener;
}
