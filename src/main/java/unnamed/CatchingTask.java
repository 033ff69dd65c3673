/*
 * Recovers a failed input future synchronously. When run, outcome passes input, the exception type
 * and the fallback to Guava's catching, and the task adopts the result.
 */
package unnamed;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

/** Input's outcome, or the fallback's value when input failed with exceptionType. */
public final class CatchingTask extends CatchingTaskBase {
    public final Class exceptionType;
    public final ValueFunction fallback;

    public CatchingTask(ObservableFuture input, Class exceptionType, ValueFunction fallback) {
        super(input);
        this.exceptionType = exceptionType;
        this.fallback = fallback;
    }

    @Override
    protected ListenableFuture outcome() {
        // The fallback runs via directExecutor on the completing thread, and its plain return
        // value becomes the result.
        return Futures.catching(input, exceptionType, fallback::apply, MoreExecutors.directExecutor());
    }
}
