package unnamed;

import java.util.concurrent.Future;

/** A result that becomes available later. */
public interface PendingResult extends Future {
}
