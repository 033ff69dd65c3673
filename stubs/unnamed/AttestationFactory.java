// Stand-in for the platform attestation service's handler factory, which is not rebuilt here.
package unnamed;

import android.content.Context;

public final class AttestationFactory {
    private AttestationFactory() {
    }

    /** A handler for a registered mechanism, null for an unknown one. */
    public static AttestationHandler createHandler(Context context, String mechanism) {
        return AttestationRegistry.mechanisms.containsKey(mechanism) ? new AttestationHandler(mechanism) : null;
    }
}
