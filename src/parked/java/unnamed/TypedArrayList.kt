/*
 * Declares an ArrayList of PlanMarker with a set initial capacity that is also a Marker.
 */
package unnamed

class TypedArrayList(
    initialCapacity: Int
) : ArrayList<PlanMarker>(initialCapacity), Marker
