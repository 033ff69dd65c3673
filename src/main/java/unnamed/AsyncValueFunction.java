package unnamed;

/** Turns a value (or a failure, for fallbacks) into a future result; handed in by callers. */
public interface AsyncValueFunction {
    ObservableFuture apply(Object input) throws Exception;
}
