// Stand-in for the platform attestation service, which is not rebuilt here: its one mechanism
// always answers "not attested".
package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class AttestationRegistry {
    /** The stand-in's only mechanism, enabled. */
    public static final String STAND_IN = "stand-in";
    /** Mechanism name to mechanism. */
    public static final Map mechanisms = new HashMap();
    private static AttestationRegistry instance;

    static {
        mechanisms.put(STAND_IN, new AttestationMechanism(true));
    }

    private AttestationRegistry() {
    }

    public static synchronized AttestationRegistry getInstance(Context context) {
        if (instance == null) {
            instance = new AttestationRegistry();
        }
        return instance;
    }
}
