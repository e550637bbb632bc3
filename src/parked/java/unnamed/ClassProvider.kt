/*
 * A descriptor contract that also exposes a Java Class object through getType.
 */
package unnamed

interface ClassProvider : TypedDescriptor {
    fun getType(): Class<*>
}
