/*
 * Abstract visibility whose ordering, text form and public-API check all come from its Visibility2
 * delegate; subclasses supply key, visibility test and inverse.
 */
package unnamed

abstract class Visibility3 {
    abstract val key: String

    abstract fun isVisible(
        fromClass: ReceiverValue?,
        fromPackage: DescriptorWithVisibility,
        what: DeclarationDescriptor,
        isCallFromJava: Boolean
    ): Boolean

    abstract val delegate: Visibility2

    fun compareTo(visibility: Visibility3): Int? = delegate.compareVisibility(visibility.delegate)

    final override fun toString(): String = delegate.toString()

    abstract val inverse: Visibility3

    val isPublicAPI: Boolean get() = delegate.isVisible()
}
