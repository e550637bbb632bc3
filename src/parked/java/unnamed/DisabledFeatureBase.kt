/*
 * A callback base whose isEnabled always returns false unless a subclass overrides it.
 */
package unnamed

open class DisabledFeatureBase : AbstractCallback() {
    override fun isEnabled(): Boolean = false
}
