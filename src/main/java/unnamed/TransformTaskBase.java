package unnamed;

/** Base of the tasks that apply a function to input's value. */
public abstract class TransformTaskBase extends CatchingTaskBase {
    public static final int MARKER = 2;

    protected TransformTaskBase(ObservableFuture input) {
        super(input);
    }
}
