package unnamed

abstract class LabeledValue(private val name: String) {

    /**
     * Both logs and string templates show the name given at construction.
     */
    override fun toString(): String {
        return name
    }
}
