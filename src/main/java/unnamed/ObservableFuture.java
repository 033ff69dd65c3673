package unnamed;

import com.google.common.util.concurrent.ListenableFuture;

/** A pending result that runs listeners once it completes. */
public interface ObservableFuture extends ListenableFuture, PendingResult {
}
