package unnamed;

import java.util.concurrent.Executor;

/** The executor that submitted tasks run on; handed in by callers. */
public interface TaskExecutor extends Executor {
}
