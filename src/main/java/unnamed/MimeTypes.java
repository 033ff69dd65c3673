/*
 * Each check compares the part of the type before its first slash, case sensitively, with a fixed
 * word.
 */
package unnamed;

/** Sorts MIME types by their top-level type, the part before the slash. */
public final class MimeTypes {
    private MimeTypes() {
    }

    public static boolean isVideo(String mimeType) {
        return "video".equals(topLevelType(mimeType));
    }

    public static boolean isAudio(String mimeType) {
        return "audio".equals(topLevelType(mimeType));
    }

    public static boolean isImage(String mimeType) {
        return "image".equals(topLevelType(mimeType));
    }

    private static String topLevelType(String mimeType) {
        if (mimeType == null) {
            return null;
        }
        int slash = mimeType.indexOf('/');
        // For "video/mp4" the slash is at 5, giving "video". A type with no slash counts whole,
        // and null makes every check false.
        return slash == -1 ? mimeType : mimeType.substring(0, slash);
    }
}
