package unnamed;

/** A shared constant; the tag tells the instances apart. */
public final class CodecSpecB {
    public CodecSpecB(byte tag) {
    }
}
