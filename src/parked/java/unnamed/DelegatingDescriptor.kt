package unnamed

/**
 * A convenience descriptor base class that delegates the canonical name to another descriptor.
 */
abstract class DelegatingDescriptor(private val delegate: Visibility2) : Visibility3() {
    override fun getDelegate(): Visibility2 = delegate

    override fun getKey(): String = getDelegate().getName()

    /**
     * The inverse comes from the delegate's normalized form, converted back to a descriptor
     * visibility.
     */
    override fun getInverse(): Visibility3 = DescriptorVisibilityUtils.toDescriptorVisibility(getDelegate().normalize())
}
