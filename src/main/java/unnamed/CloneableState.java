/*
 * Holds a mutable count and flag, and clone() returns a field-by-field copy already typed as
 * CloneableState, so callers need no cast.
 */
package unnamed;

public final class CloneableState
        implements Cloneable {

    public int count;
    public boolean flag;

    @Override
    public final CloneableState clone() {
        try {
            return (CloneableState) super.clone();
        } catch (CloneNotSupportedException e) {
            // Impossible, since we're cloneable.
            throw new AssertionError(e.getMessage(), e);
        }
    }

}
