package unnamed;

/** What an event is recorded about; handed in by callers. */
public interface EventContext {
}
