package unnamed;

/** An Error that a future failed with, rethrown to the caller. */
public final class WrappedError extends Error {
    public WrappedError(Error cause) {
        super(cause);
    }
}
