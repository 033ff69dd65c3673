package unnamed;

import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

/** Hides the status and navigation bars through the window's insets controller (API 30 and up). */
public final class SystemBarsCompat {
    private SystemBarsCompat() {
    }

    /** From API 35 the bars also come back for a moment on a swipe from the edge. */
    public static void hideOnApi35(Window window) {
        window.getInsetsController().setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        hideOnApi30(window);
    }

    public static void hideOnApi30(Window window) {
        window.getInsetsController().hide(WindowInsets.Type.systemBars());
    }
}
