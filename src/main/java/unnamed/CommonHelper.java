package unnamed;

/** Marks the static helper classes. */
public interface CommonHelper {
}
