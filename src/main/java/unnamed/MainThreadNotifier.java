package unnamed;

import android.os.Handler;

/** Keeps the updates posted through handler for the player; duration is in milliseconds. */
public final class MainThreadNotifier {
    public final Handler handler;
    public long duration;

    public MainThreadNotifier(Handler handler) {
        this.handler = handler;
    }
}
