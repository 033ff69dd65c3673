package unnamed;

/** A shared constant; the tag tells the instances apart. */
public final class TaggedCallback {
    public TaggedCallback(byte tag) {
    }
}
