package unnamed;

/** The top-level boxes of an MP4 file. */
public final class Mp4File extends BoxContainer {
    public Mp4File(BufferDataSource source, BoxParser parser) {
        super("file", source, parser);
    }
}
