package unnamed;

/** The player of a stream; its notifier passes updates to the main thread. */
public final class StreamPlayer {
    public boolean durationKnown;
    public final MainThreadNotifier notifier;

    public StreamPlayer(MainThreadNotifier notifier) {
        this.notifier = notifier;
    }
}
