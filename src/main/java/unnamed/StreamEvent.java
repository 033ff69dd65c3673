package unnamed;

/** An event of the session that owns it. */
public final class StreamEvent {
    public final StreamSession owner;

    public StreamEvent(StreamSession owner) {
        this.owner = owner;
    }
}
