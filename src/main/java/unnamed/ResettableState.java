/*
 * Holds one nullable StateValue that reset clears; describe returns its toString, or an empty
 * string while none is set.
 */
package unnamed;

public final class ResettableState extends BaseState {
    public StateValue currentState;

    @Override
    public final void reset() {
        this.currentState = null;
    }

    @Override
    public final String describe() {
        StateValue state = this.currentState;
        if (state == null) {
            return "";
        }
        return state.toString();
    }
}
