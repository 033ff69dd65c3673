package unnamed;

/** Receives events of a stream session. */
public interface EventHandler {
    void handle(Object event);
}
