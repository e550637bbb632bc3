package unnamed;

/**
 * Declares a final class with no members and no explicit constructor.
 */
public final class EmptyHolder3 {
}
