package unnamed;

/** A font family made of font files in the app's resources. */
public final class FontFamilyEntry extends FontFamily {
    public final FontFileEntry[] entries;

    public FontFamilyEntry(FontFileEntry[] entries) {
        this.entries = entries;
    }
}
