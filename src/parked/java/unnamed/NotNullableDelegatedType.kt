package unnamed

/**
 * A simple wrapper that delegates everything to a passed in delegate, with one exception - it is always
 * not nullable!
 */
internal class NotNullableDelegatedType(delegate: SimpleType) : DelegatingType(delegate) {
    override val isMarkedNullable: Boolean
        get() {
            return false
        }

    /**
     * Replacing the delegate keeps the wrapper, so the non-null override survives a change of
     * delegate.
     */
    override fun replaceDelegate(delegate: SimpleType): NotNullableDelegatedType {
        return NotNullableDelegatedType(delegate)
    }
}
