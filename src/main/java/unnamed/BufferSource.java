package unnamed;

/** A source of byte buffers; config tells how its buffers are allocated. */
public interface BufferSource {
    Config config();

    interface Config {
        boolean isDirect();
    }
}
