package unnamed;

public final class DebugLogState {
    public static final Object LOCK = new Object();
    /** Whether ad debug logging is on; read and written under LOCK. */
    public static boolean enabled;

    private DebugLogState() {
    }
}
