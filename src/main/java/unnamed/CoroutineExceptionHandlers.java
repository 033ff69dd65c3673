/*
 * Collects every ExceptionHandlerService provider into a list once, when the class initialises.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

public final class CoroutineExceptionHandlers {
    /** The ExceptionHandlerService implementations ServiceLoader finds, loaded once. */
    public static final List handlers = load();

    private CoroutineExceptionHandlers() {
    }

    private static List load() {
        List found = new ArrayList();
        // The search uses the interface's own class loader rather than the thread's context
        // loader.
        ServiceLoader.load(ExceptionHandlerService.class, ExceptionHandlerService.class.getClassLoader()).forEach(found::add);
        return found;
    }
}
