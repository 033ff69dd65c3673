package unnamed;

/** Told the outcome of an attestation; handed in by callers. */
public interface AttestationCallback {
    void onResult(boolean attested, String detail);
}
