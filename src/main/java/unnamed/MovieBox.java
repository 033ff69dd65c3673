package unnamed;

/** The moov box, which holds the movie's header and tracks. */
public final class MovieBox extends BoxContainer {
    public MovieBox(BufferDataSource source, BoxParser parser) {
        super("moov", source, parser);
    }
}
