package unnamed;

/** One run of the app, whose events are kept together. */
public final class ReportSession {
    public final String sessionId;

    public ReportSession(String sessionId) {
        this.sessionId = sessionId;
    }
}
