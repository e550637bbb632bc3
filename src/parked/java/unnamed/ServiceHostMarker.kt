/*
 * Internal marker that extends ServiceHost and adds no members.
 */
package unnamed

internal interface ServiceHostMarker
    : ServiceHost
