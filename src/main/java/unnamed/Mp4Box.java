package unnamed;

/** An MP4 box of any type. */
public class Mp4Box {
    public final String type;

    public Mp4Box(String type) {
        this.type = type;
    }
}
