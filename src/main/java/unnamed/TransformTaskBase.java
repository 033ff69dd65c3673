package unnamed;

/** Base of the tasks that apply a function to input's value. */
public abstract class TransformTaskBase extends CatchingTaskBase {
    protected TransformTaskBase(ObservableFuture input) {
        super(input);
    }
}
