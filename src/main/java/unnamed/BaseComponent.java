package unnamed;

/** Marks the app's components. */
public interface BaseComponent {
}
