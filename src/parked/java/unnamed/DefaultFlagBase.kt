/*
 * isFlagged delegates to hasFlag, which stays false unless a subclass overrides it.
 */
package unnamed

abstract class DefaultFlagBase : FlagBase() {
    override fun isFlagged(): Boolean = hasFlag()

    open fun hasFlag() = false
}
