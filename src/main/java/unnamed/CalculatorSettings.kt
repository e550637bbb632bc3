/*
 * A screen state that carries one string, from. Equality and hash depend only on that string, so
 * instances holding the same value compare equal.
 */
package unnamed

class CalculatorSettings (val from: String) : ScreenState() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CalculatorSettings) return false

        if (from != other.from) return false

        return true
    }

    override fun hashCode(): Int {
        return from.hashCode()
    }

    override fun toString() = "PvScreenCalculatorSettings(" +
            "from=$from" +
            ")"
}
