package unnamed;

/** The source a stream's data comes from; Mp4DurationReader is given one. */
public interface StreamSource {
}
