package unnamed;

import java.util.ArrayList;

/**
 * Outcome of an ADB push, pull or install: whether it worked and the lines the device sent.
 */
public final class AdbResponse {
    public final boolean success;
    public final ArrayList output;

    public AdbResponse(boolean success, ArrayList output) {
        this.success = success;
        this.output = output;
    }
}
