package unnamed

/**
 * toString names the main dispatcher and its immediate variant; any other instance uses the PT.a
 * and PT.b form.
 */
abstract class eP0 : AH() {
    abstract fun L1(): eP0

    /**
     * Returns null when this is neither the main dispatcher nor its immediate variant.
     */
    fun M1(): String? {
        val main = G30.c()
        if (this === main) {
            return "Dispatchers.Main"
        }
        // The immediate variant is optional, so an unsupported one is treated as absent
        val immediate = try {
            main.L1()
        } catch (e: UnsupportedOperationException) {
            null
        }
        if (this === immediate) {
            return "Dispatchers.Main.immediate"
        }
        return null
    }

    override fun toString(): String = M1() ?: "${PT.a(this)}@${PT.b(this)}"
}
