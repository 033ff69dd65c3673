// Stand-in for the ads debug settings service, which is not rebuilt here: it grants every
// enablement request and turns ad debug logging on.
package unnamed;

import android.content.Context;

public final class DebugSettingsClient {
    public DebugSettingsClient(Context context) {
    }

    /** Completes once debug logging is on. */
    public ObservableFuture requestEnablement() {
        RunnableTask request = new RunnableTask(() -> {
            synchronized (DebugLogState.LOCK) {
                DebugLogState.enabled = true;
            }
            return Boolean.TRUE;
        });
        request.run();
        return request;
    }
}
