package unnamed;

/** A platform handler for uncaught coroutine exceptions, registered for ServiceLoader. */
public interface ExceptionHandlerService {
    void handleException(Throwable exception);
}
