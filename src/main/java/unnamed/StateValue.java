/*
 * Wraps a name so that printing the value shows only that name.
 */
package unnamed;

/** A named state value. */
public final class StateValue {
    public final String name;

    public StateValue(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
