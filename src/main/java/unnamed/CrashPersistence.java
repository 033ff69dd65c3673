package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Keeps crash report events on disk, in one folder per session under root.
 */
public final class CrashPersistence {
    public final File root;

    public CrashPersistence(File root) {
        this.root = root;
    }

    /**
     * Appends the event as a line to the session's non-fatal file; with flush the file is synced
     * to the device before returning. A write failure is logged.
     */
    public void persistNonFatalEvent(NonFatalEvent event, String sessionId, boolean flush) {
        File file = new File(root, sessionId + "/non-fatal-events");
        try {
            AdbJsonUtil.ensureParentDirectory(file);
            try (FileOutputStream out = new FileOutputStream(file, true)) {
                out.write((event + "\n").getBytes(StandardCharsets.UTF_8));
                if (flush) {
                    out.getFD().sync();
                }
            }
        } catch (IOException e) {
            ErrorLogger.log("FirebaseCrashlytics", "Could not persist non-fatal event for session " + sessionId, e);
        }
    }
}
