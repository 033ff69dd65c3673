package unnamed;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts and context checks; an instance is what layout helpers are created for.
 */
public final class UiUtils {
    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public static boolean isRestricted(Context context) {
        return context.isRestricted();
    }
}
