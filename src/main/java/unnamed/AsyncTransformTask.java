/*
 * Chains a dependent asynchronous step. When run, outcome uses Guava's transformAsync to feed
 * input's value to the function, and the task adopts the future it returns.
 */
package unnamed;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

/** The outcome of the future the function returns for input's value. */
public final class AsyncTransformTask extends TransformTaskBase {
    public final AsyncValueFunction function;

    public AsyncTransformTask(ObservableFuture input, AsyncValueFunction function) {
        super(input);
        this.function = function;
    }

    @Override
    protected ListenableFuture outcome() {
        // When input fails, the function is not called and the failure passes on.
        return Futures.transformAsync(input, function::apply, MoreExecutors.directExecutor());
    }
}
