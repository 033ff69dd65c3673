package unnamed;

/** Hands a duration to the notifier, on the notifier's thread. */
public final class DurationUpdate implements Runnable {
    public final MainThreadNotifier notifier;
    public final long duration;

    public DurationUpdate(MainThreadNotifier notifier, long duration) {
        this.notifier = notifier;
        this.duration = duration;
    }

    @Override
    public final void run() {
        notifier.duration = duration;
    }
}
