package unnamed

/**
 * Marker interface extending [Annotated2] without adding members.
 */
interface LayerMarker : Annotated2
