// Stand-in for Play services' dynamic module loading, which is not rebuilt here. No Play services
// modules are installed on this device, so every load fails as it does on a device without them.
package unnamed;

import android.content.Context;

public final class DynamiteLoader {
    /** Prefer the newest module version, local or remote. */
    public static final Object loadPolicy = "PREFER_HIGHEST_OR_LOCAL_VERSION";

    private DynamiteLoader() {
    }

    public static DynamiteLoader load(Context context, Object policy, String moduleId) throws Exception {
        throw new Exception("No acceptable module " + moduleId + " found. Local version is 0 and remote version is 0.");
    }
}
