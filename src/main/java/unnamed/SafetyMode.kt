/*
 * Declares three plain enum constants with no fields or behaviour.
 */
package unnamed

public enum class SafetyMode {
    SYNCHRONIZED,
    PUBLICATION,
    NONE
}
