package unnamed;

/** A source whose buffers are direct, wrapping one whose buffers are not. */
public final class DirectBufferSource implements BufferSource {
    public final BufferSource source;

    public DirectBufferSource(BufferSource source) {
        this.source = source;
    }

    @Override
    public Config config() {
        return () -> true;
    }
}
