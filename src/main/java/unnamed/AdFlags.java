package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

public final class AdFlags {
    /** Whether ad debug logging may be turned on; on by default. */
    public static final AtomicBoolean DEBUG_LOGGING = new AtomicBoolean(true);

    private AdFlags() {
    }
}
