package unnamed;

import java.util.Objects;

public final class NullChecks {
    private NullChecks() {
    }

    /** Throws NullPointerException when value is null. */
    public static Object check(Object value) {
        return Objects.requireNonNull(value);
    }
}
