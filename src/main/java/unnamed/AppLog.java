/*
 * Thin wrappers over Log.e: logException takes the caller's tag, while error always logs under
 * AppLog.
 */
package unnamed;

import android.util.Log;

public final class AppLog {
    private AppLog() {
    }

    public static void logException(String tag, String message, Exception e) {
        Log.e(tag, message, e);
    }

    public static void error(String message, Throwable e) {
        Log.e("AppLog", message, e);
    }
}
