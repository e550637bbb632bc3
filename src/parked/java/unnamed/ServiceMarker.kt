/*
 * Interface extending NamedSubtype that adds no members of its own.
 */
package unnamed

interface ServiceMarker : NamedSubtype
