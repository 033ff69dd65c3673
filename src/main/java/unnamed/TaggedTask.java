package unnamed;

/** A shared constant; the tag tells the instances apart. */
public final class TaggedTask {
    public TaggedTask(byte tag) {
    }
}
