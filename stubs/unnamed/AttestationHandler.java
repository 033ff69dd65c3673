// Stand-in for the platform attestation service, which is not rebuilt here: it always answers
// "not attested".
package unnamed;

public final class AttestationHandler {
    private final String mechanism;

    public AttestationHandler(String mechanism) {
        this.mechanism = mechanism;
    }

    public void attest(AttestationCallback callback) {
        callback.onResult(false, "not attested by " + mechanism);
    }
}
