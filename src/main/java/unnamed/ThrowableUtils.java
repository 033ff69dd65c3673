package unnamed;

public final class ThrowableUtils {
    private ThrowableUtils() {
    }

    /** Attaches suppressed to target, unless they are the same throwable. */
    public static void addSuppressed(Throwable target, Throwable suppressed) {
        if (target != suppressed) {
            target.addSuppressed(suppressed);
        }
    }
}
