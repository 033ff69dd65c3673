package unnamed;

/** A state that can be cleared and described. */
public abstract class BaseState {
    public abstract void reset();

    public abstract String describe();
}
