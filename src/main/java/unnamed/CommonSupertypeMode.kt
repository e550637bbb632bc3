/*
 * Two-valued mode flag whose only constants are SUPERTYPE and COMMON.
 */
package unnamed

enum class CommonSupertypeMode {
    SUPERTYPE,
    COMMON
}
