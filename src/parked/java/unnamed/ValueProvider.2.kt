/*
 * Interface adding one nullable Name value to TypeAttributes.
 */
package unnamed

interface ValueProvider : TypeAttributes {
    val value: Name?
}
