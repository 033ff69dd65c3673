package unnamed;

import java.io.File;

/**
 * A local file and the device path it is pushed to or pulled from.
 */
public final class InstallRequest {
    public final File file;
    public final String remotePath;

    public InstallRequest(File file, String remotePath) {
        this.file = file;
        this.remotePath = remotePath;
    }
}
