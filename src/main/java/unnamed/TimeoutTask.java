package unnamed;

import java.util.concurrent.Future;

/**
 * Takes delegate's outcome unless the timer fires first; the timer is cancelled once done.
 */
public final class TimeoutTask extends SettableTask {
    public ObservableFuture delegate;
    public Future timer;

    @Override
    protected void afterDone() {
        Future pending = timer;
        if (pending != null) {
            pending.cancel(false);
        }
        delegate = null;
        timer = null;
    }
}
