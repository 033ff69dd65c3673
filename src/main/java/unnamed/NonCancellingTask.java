package unnamed;

/**
 * Takes delegate's outcome once it completes; cancelling this task leaves the delegate running.
 */
public final class NonCancellingTask extends SettableTask implements Runnable {
    public ObservableFuture delegate;

    @Override
    public final void run() {
        ObservableFuture done = delegate;
        if (done != null) {
            setFuture(done);
        }
    }
}
