package unnamed;

/** Told the outcome of a future; handed in by callers. */
public interface ResultCallback {
    void onSuccess(Object result);

    void onFailure(Throwable failure);
}
