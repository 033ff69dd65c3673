package unnamed;

/** Holds futures to be combined once they all complete, and whether all must succeed. */
public final class CombinerBuilder {
    public final boolean allMustSucceed;
    public final ImmutableSequence futures;

    public CombinerBuilder(boolean allMustSucceed, ImmutableSequence futures, byte tag) {
        this.allMustSucceed = allMustSucceed;
        this.futures = futures;
    }
}
