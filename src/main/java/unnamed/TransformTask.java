/*
 * Applies a caller's function to the input future's value through Guava's Futures.transform,
 * giving a new future.
 */
package unnamed;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

/** The function's value for input's value; input's failure passes through. */
public final class TransformTask extends TransformTaskBase {
    public final ValueFunction function;

    public TransformTask(ObservableFuture input, ValueFunction function) {
        super(input);
        this.function = function;
    }

    @Override
    protected ListenableFuture outcome() {
        // directExecutor runs the function on whichever thread completes the input; if the input
        // fails, the function is skipped and the output fails the same way.
        return Futures.transform(input, function::apply, MoreExecutors.directExecutor());
    }
}
