/*
 * Writes one non-fatal event to the controller's persistence under the session's id and passes the
 * flush flag through unchanged. Before that, it logs a debug line if the log tag allows debug
 * output.
 */
package unnamed;

import android.util.Log;

public final class CrashReportTask implements Runnable {
    public final ReportController controller;
    public final NonFatalEvent event;
    public final ReportSession session;
    public final boolean flush;

    public CrashReportTask(ReportController controller, NonFatalEvent event, ReportSession session, boolean flush) {
        this.controller = controller;
        this.event = event;
        this.session = session;
        this.flush = flush;
    }

    @Override
    public final void run() {
        // The message is logged only when that tag allows debug output.
        if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
            Log.d("FirebaseCrashlytics", "disk worker: log non-fatal event to persistence", null);
        }
        // The session id is read when run executes, not when the task is constructed.
        this.controller.persistence.persistNonFatalEvent(this.event, this.session.sessionId, this.flush);
    }
}
