/*
 * A disposable component that also exposes the constructor descriptor it is scoped to.
 */
package unnamed

interface ScopedComponent : Disposable2 {
    fun getScope(): ConstructorDescriptor
}
