package unnamed;

/** Starts work and returns its future; handed in by callers. */
public interface AsyncProducer {
    ObservableFuture call() throws Exception;
}
