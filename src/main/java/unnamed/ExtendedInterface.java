/*
 * Declares no members of its own; it only extends BaseComponent.
 */
package unnamed;

public interface ExtendedInterface extends BaseComponent {
}
