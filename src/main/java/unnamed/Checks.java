/*
 * Throwing helpers: the State methods throw IllegalStateException and the Argument methods throw
 * IllegalArgumentException, each with the message, so no method returns normally.
 */
package unnamed;

public final class Checks {
    private Checks() {
    }

    public static void failState(String message) {
        throw new IllegalStateException(message);
    }

    public static void illegalState(String message) {
        failState(message);
    }

    public static void failArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void illegalArgument(String message) {
        failArgument(message);
    }
}
