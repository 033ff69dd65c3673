package unnamed;

/** Runs the producer; the task takes the outcome of the future it returns. */
public final class AsyncTaskRunner implements Runnable {
    public final RunnableTask task;
    public final AsyncProducer producer;

    public AsyncTaskRunner(RunnableTask task, AsyncProducer producer) {
        this.task = task;
        this.producer = producer;
    }

    @Override
    public final void run() {
        try {
            task.setFuture(producer.call());
        } catch (Throwable e) {
            task.setException(e);
        }
    }
}
