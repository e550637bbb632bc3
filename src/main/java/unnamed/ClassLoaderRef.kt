package unnamed

import java.lang.ref.WeakReference

class ClassLoaderRef(classLoader: ClassLoader) {
    val loaderRef = WeakReference(classLoader)
    /**
     * Captured once so hashCode stays stable after the loader is collected.
     */
    val identityHash = System.identityHashCode(classLoader)

    /**
     * Two refs whose loaders were both collected compare equal.
     */
    override fun equals(other: Any?) =
            (other is ClassLoaderRef) && (loaderRef.get() === other.loaderRef.get())

    override fun hashCode() = identityHash

    // Strong reference to the class loader; can be cleared through the setter
    var loader: ClassLoader? = classLoader

    override fun toString() = loaderRef.get()?.toString() ?: "<null>"
}
