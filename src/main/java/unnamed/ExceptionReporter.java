/*
 * Writes a reported throwable, with its stack trace, to the error log under a fixed tag.
 */
package unnamed;

import android.util.Log;

public final class ExceptionReporter {
    private ExceptionReporter() {
    }

    public static void report(Throwable error) {
        Log.e("ExceptionReporter", "Reported exception", error);
    }
}
