/*
 * Enumerates two kinds, SOURCE and BINARY, in declaration order.
 */
package unnamed

enum class SourceKind {
    SOURCE,

    BINARY
}
