package unnamed;

/** A media track found in a file, with the format of its samples. */
public final class MediaItem {
    public final Track track;

    public MediaItem(String sampleMimeType) {
        this.track = new Track(new Format(sampleMimeType));
    }

    public static final class Track {
        public final Format format;

        public Track(Format format) {
            this.format = format;
        }
    }

    public static final class Format {
        public final String sampleMimeType;

        public Format(String sampleMimeType) {
            this.sampleMimeType = sampleMimeType;
        }
    }
}
