package unnamed;

public final class LogHelper {
    private LogHelper() {
    }

    /** Appends the text and the number to builder and logs the result as a warning. */
    public static void appendAndWarn(StringBuilder builder, String text, int number, String tag) {
        WarningLog.w(tag, builder.append(text).append(number).toString());
    }
}
