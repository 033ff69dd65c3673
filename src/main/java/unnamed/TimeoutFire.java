package unnamed;

import java.util.concurrent.TimeoutException;

/**
 * Runs when the timer elapses and when the delegate completes, whichever is first settles the
 * task; the later run finds nothing left to do.
 */
public final class TimeoutFire implements Runnable {
    public TimeoutTask task;

    @Override
    public final void run() {
        TimeoutTask pending = task;
        if (pending == null) {
            return;
        }
        ObservableFuture delegate = pending.delegate;
        if (delegate == null) {
            return;
        }
        task = null;
        if (delegate.isDone()) {
            pending.setFuture(delegate);
        } else {
            pending.setException(new TimeoutException("Timed out: " + delegate));
        }
    }
}
