package unnamed;

import android.util.Log;

/** The SDK's log; level is the lowest android.util.Log priority it writes. */
public final class SdkLog {
    public static int level = Log.WARN;

    private SdkLog() {
    }

    public static void warn(String message) {
        if (level <= Log.WARN) {
            Log.w("Ads", message);
        }
    }

    public static void error(String message, Throwable error) {
        if (level <= Log.ERROR) {
            Log.e("Ads", message, error);
        }
    }
}
