package unnamed;

import com.google.common.base.Strings;

public final class TextFormat {
    private TextFormat() {
    }

    /** Fills each %s with the next argument; extra arguments are appended in brackets. */
    public static String format(String template, Object... args) {
        return Strings.lenientFormat(template, args);
    }
}
