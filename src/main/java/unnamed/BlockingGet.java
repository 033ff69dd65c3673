package unnamed;

import com.google.common.util.concurrent.Uninterruptibles;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public final class BlockingGet {
    private BlockingGet() {
    }

    /** Waits for the value, ignoring interrupts; the thread's interrupt flag is restored after. */
    public static Object getUninterruptibly(Future future) throws ExecutionException {
        return Uninterruptibles.getUninterruptibly(future);
    }
}
