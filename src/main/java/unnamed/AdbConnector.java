package unnamed;

import java.util.ArrayList;

/**
 * Holds the shared ADB session and runs shell commands on it.
 */
public final class AdbConnector {
    public AdbSession session;

    public AdbConnector(byte tag) {
    }

    /**
     * Any failure, including a missing session, gives the single line "ERROR runShell: " plus its
     * message, which the output checks in AdbJsonUtil recognise.
     */
    public ArrayList runShell(String command) {
        try {
            return session.shell(command);
        } catch (Exception e) {
            ArrayList output = new ArrayList();
            output.add("ERROR runShell: " + e.getMessage());
            return output;
        }
    }
}
