/*
 * Holds Modules.current as it is when this object is first accessed.
 */
package unnamed

internal object InstanceHolder {
    val instance = Modules.current
}
