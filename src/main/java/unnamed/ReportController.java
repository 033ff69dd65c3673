package unnamed;

/** Runs crash report work; persistence keeps the events on disk. */
public final class ReportController {
    public final CrashPersistence persistence;

    public ReportController(CrashPersistence persistence) {
        this.persistence = persistence;
    }
}
