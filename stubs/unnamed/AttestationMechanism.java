// Stand-in for a mechanism of the platform attestation service, which is not rebuilt here.
package unnamed;

public final class AttestationMechanism {
    private final boolean enabled;

    public AttestationMechanism(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
