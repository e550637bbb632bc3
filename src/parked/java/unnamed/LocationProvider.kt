/*
 * Exposes one read-only location property, which may be null.
 */
package unnamed

internal interface LocationProvider {

    val location: LocationData?
}
