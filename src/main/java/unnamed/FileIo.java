package unnamed;

/** File write settings; flags are extra open flags, none by default. */
public final class FileIo {
    public static int flags;

    private FileIo() {
    }
}
