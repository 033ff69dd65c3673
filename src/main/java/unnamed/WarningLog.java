/*
 * Writes warnings to the Android log, either directly or by watching a future and logging only
 * when it fails.
 */
package unnamed;

import android.util.Log;

import java.util.concurrent.Executor;

public final class WarningLog {
    private WarningLog() {
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    /** Logs a failure of the future under the given operation name. */
    public static void watch(ObservableFuture future, String name, Executor executor) {
        // Success does nothing; a failure is logged as "<name> failed" with its stack trace, under
        // the WarningLog tag.
        MiscUtils.addCallback(future, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
            }

            @Override
            public void onFailure(Throwable failure) {
                Log.w("WarningLog", name + " failed", failure);
            }
        }, executor);
    }
}
