package unnamed;

import android.util.Log;

public final class ErrorLogger {
    private ErrorLogger() {
    }

    public static void log(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }

    /** Failures worth a report; kept in the log like the others. */
    public static void report(String tag, String message, Throwable error) {
        log(tag, "report: " + message, error);
    }
}
