package unnamed;

/** A shared constant; the tag tells the instances apart. */
public final class CodecSpecA {
    public CodecSpecA(byte tag) {
    }
}
