package unnamed;

/** A parsed font-family resource. */
public abstract class FontFamily {
}
