/*
 * Holds one shared InstanceFactory, a VersionAwareFactory created when AppDefaults is first
 * accessed.
 */
package unnamed

object AppDefaults {
    val DEFAULT: InstanceFactory = VersionAwareFactory()
}
