package unnamed;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * A task registered as a listener on input: when it runs, input is done, and the task takes the
 * outcome that outcome() derives from it.
 */
public abstract class CatchingTaskBase extends SettableTask implements Runnable {
    public final ObservableFuture input;

    protected CatchingTaskBase(ObservableFuture input) {
        this.input = input;
    }

    protected abstract ListenableFuture outcome();

    @Override
    public final void run() {
        setFuture(outcome());
    }
}
