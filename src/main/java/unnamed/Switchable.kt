package unnamed

/**
 * A [Boolean] switch.
 */
interface Switchable {
    /**
     * Sets a new state of the switch to [switched].
     */
    fun setSwitched(switched: Boolean)

    /**
     * Returns true if it is currently switched on.
     */
    fun isSwitched(): Boolean
}
