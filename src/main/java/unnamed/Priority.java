/*
 * Three priority levels; their ordinals follow this declaration order, with DEFAULT first.
 */
package unnamed;

public enum Priority {
    DEFAULT,
    VERY_LOW,
    HIGHEST
}
