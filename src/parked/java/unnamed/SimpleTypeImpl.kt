/*
 * Holds a type's constructor, arguments, flag d, member scope and refinement factory, and returns
 * them from overrides. P0 wraps in H51 or j51 to change the flag. Q0 wraps in SC2 for non-empty
 * attributes. K0 falls back to this when the factory gives null.
 */
package unnamed

class SimpleTypeImpl(
    val constructor: bU2,
    val arguments: List<LU2>,
    val d: Boolean,
    val memberScope: QZ0,
    val refinedTypeFactory: (HG0) -> PC2?
) : PC2() {
    /**
     * A P90 scope is rejected unless it is also an oQ2.
     */
    init {
        if (memberScope is P90 && memberScope !is oQ2) {
            throw IllegalStateException("SimpleTypeImpl should not be created for error type: $memberScope\n$constructor")
        }
    }

    override fun I0(): bU2 = constructor

    override fun G0(): List<LU2> = arguments

    override fun o(): QZ0 = memberScope

    override fun J0(): Boolean = d

    /**
     * Returns this unchanged when the flag already matches.
     */
    override fun P0(z: Boolean): PC2 {
        if (z == J0()) {
            return this
        }
        return if (z) {
            H51(this)
        } else {
            j51(this)
        }
    }

    override fun Q0(newAttributes: QT2): PC2 = when {
        newAttributes.isEmpty() -> this
        else -> SC2(this, newAttributes)
    }

    override fun H0(): QT2 = QT2.b.k()

    override fun K0(kotlinTypeRefiner: HG0): PC2 = refinedTypeFactory(kotlinTypeRefiner) ?: this
}
