/*
 * Delivers a finished future's outcome to a ResultCallback. run reads the value without waiting
 * and calls exactly one of onSuccess or onFailure.
 */
package unnamed;

import com.google.common.util.concurrent.Futures;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/** Tells the callback the outcome of the completed future. */
public final class CallbackRunner implements Runnable {
    public final Future future;
    public final ResultCallback callback;

    public CallbackRunner(Future future, ResultCallback callback, byte tag) {
        this.future = future;
        this.callback = callback;
    }

    @Override
    public final void run() {
        Object value;
        try {
            value = Futures.getDone(future);
        } catch (ExecutionException e) {
            // ExecutionException is unwrapped, so the callback sees the task's own failure.
            callback.onFailure(e.getCause());
            return;
        } catch (RuntimeException | Error e) {
            // getDone throws IllegalStateException for an unfinished future and
            // CancellationException for a cancelled one; both reach onFailure as they are.
            callback.onFailure(e);
            return;
        }
        callback.onSuccess(value);
    }
}
