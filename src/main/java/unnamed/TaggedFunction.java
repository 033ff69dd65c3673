package unnamed;

/** A shared constant; the tag tells the instances apart. */
public final class TaggedFunction {
    public TaggedFunction(byte tag) {
    }
}
