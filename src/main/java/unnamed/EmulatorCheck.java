package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

public final class EmulatorCheck {
    private EmulatorCheck() {
    }

    /** An executor that fails the future when the given executor rejects a command. */
    public static Executor wrapExecutor(Executor executor, SettableTask future) {
        if (executor == ImmediateExecutor.INSTANCE) {
            return executor;
        }
        return command -> {
            try {
                executor.execute(command);
            } catch (RejectedExecutionException e) {
                future.setException(e);
            }
        };
    }
}
