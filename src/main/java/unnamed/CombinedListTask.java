package unnamed;

import com.google.common.util.concurrent.Futures;

/**
 * The list of all the futures' values, in their order. When all must succeed, the first failure
 * fails the list; otherwise a failed future gives null in its place.
 */
public final class CombinedListTask extends SettableTask {
    public CombinedListTask(ImmutableSequence futures, boolean allMustSucceed) {
        setFuture(allMustSucceed ? Futures.allAsList(futures) : Futures.successfulAsList(futures));
    }
}
