/*
 * Named marker whose string form wraps the symbol in angle brackets.
 */
package unnamed

class ThreadSymbol(private val symbol: String) {
    override fun toString() = "<$symbol>"
}
