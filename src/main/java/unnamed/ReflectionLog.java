/*
 * Reports an I/O failure by always throwing an IOException that carries the message.
 */
package unnamed;

import java.io.IOException;

public final class ReflectionLog {
    private ReflectionLog() {
    }

    public static void reportIoFailure(String message) throws IOException {
        throw new IOException(message);
    }
}
