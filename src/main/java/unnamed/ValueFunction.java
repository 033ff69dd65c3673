package unnamed;

/** Turns a value (or a failure, for fallbacks) into a result; handed in by callers. */
public interface ValueFunction {
    Object apply(Object input);
}
