/*
 * Writes debug log lines in the form source, colon, message.
 */
package unnamed;

import android.util.Log;

public final class DebugLog {
    private DebugLog() {
    }

    public static void log(String tag, String source, String message) {
        Log.d(tag, source + ": " + message);
    }
}
