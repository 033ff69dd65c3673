package unnamed;

import android.app.Activity;

public final class ActivityChecks {
    private ActivityChecks() {
    }

    /** True once the activity is finishing or destroyed, when no dialog may be shown on it. */
    public static boolean isInactive(Activity activity) {
        return activity.isFinishing() || activity.isDestroyed();
    }
}
