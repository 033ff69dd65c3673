package unnamed;

/**
 * The list adapter owner handed to handleAdbResult; dialogs are shown only while it is bound.
 */
public interface AdapterManager {
    boolean isBound();
}
