package unnamed;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

public final class AdExecutors {
    /** Runs ads work off the main thread. */
    public static final Executor BACKGROUND = AsyncTask.THREAD_POOL_EXECUTOR;

    private AdExecutors() {
    }
}
