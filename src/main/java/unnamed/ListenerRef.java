package unnamed;

/** Points a session at the player listening to it. */
public final class ListenerRef {
    public final Object target;

    public ListenerRef(Object target) {
        this.target = target;
    }
}
