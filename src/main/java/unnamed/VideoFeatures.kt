package unnamed

/** The same type as [PvVideoFeatures]: what the bound camera can record. */
typealias VideoFeatures = PvVideoFeatures
