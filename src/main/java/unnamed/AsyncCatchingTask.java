/*
 * Recovers a failed input future asynchronously. When run, outcome passes input, the exception
 * type and the fallback to Guava's catchingAsync, and the task adopts the future that results.
 */
package unnamed;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

/** Input's outcome, or that of the fallback's future when input failed with exceptionType. */
public final class AsyncCatchingTask extends CatchingTaskBase {
    public final Class exceptionType;
    public final AsyncValueFunction fallback;

    public AsyncCatchingTask(ObservableFuture input, Class exceptionType, AsyncValueFunction fallback) {
        super(input);
        this.exceptionType = exceptionType;
        this.fallback = fallback;
    }

    @Override
    protected ListenableFuture outcome() {
        // With directExecutor, the fallback runs on the thread that completes input; failures of
        // other types pass through unchanged.
        return Futures.catchingAsync(input, exceptionType, fallback::apply, MoreExecutors.directExecutor());
    }
}
