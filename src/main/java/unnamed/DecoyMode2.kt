/*
 * Declares three constants, NONE, CALCULATOR and SCANNER, with no data or behavior.
 */
package unnamed

enum class DecoyMode2 {
    NONE,
    CALCULATOR,
    SCANNER
}
