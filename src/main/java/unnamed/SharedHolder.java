package unnamed;

/** Shared state held by MiscUtils.sharedHolder. */
public final class SharedHolder {
}
