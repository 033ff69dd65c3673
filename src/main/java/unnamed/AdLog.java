package unnamed;

import android.util.Log;

/** The ads log; level is the lowest android.util.Log priority it writes. */
public final class AdLog {
    public static int level = Log.DEBUG;

    private AdLog() {
    }

    public static void debug(String message) {
        if (level <= Log.DEBUG) {
            Log.d("Ads", message);
        }
    }

    public static void error(String message, Throwable error) {
        if (level <= Log.ERROR) {
            Log.e("Ads", message, error);
        }
    }
}
