/*
 * Completes itself by running a stored task at most once.
 */
package unnamed;

import java.util.concurrent.Callable;

/** A future that is completed by running its task once. */
public final class RunnableTask extends SettableTask implements Runnable {
    public Runnable task;

    public RunnableTask() {
    }

    public RunnableTask(Callable callable) {
        task = () -> {
            try {
                set(callable.call());
            } catch (Throwable e) {
                // Any Throwable, checked or not, fails the future instead of escaping run.
                setException(e);
            }
        };
    }

    @Override
    public final void run() {
        Runnable pending = task;
        // Cleared before the call, so a second or re-entrant run finds nothing left to do.
        task = null;
        if (pending != null && !isDone()) {
            pending.run();
        }
    }
}
