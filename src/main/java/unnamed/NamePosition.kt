/*
 * Three named positions: BEGINNING, MIDDLE and AFTER_DOT.
 */
package unnamed

enum class NamePosition {
    BEGINNING,
    MIDDLE,
    AFTER_DOT
}
