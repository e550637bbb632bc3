package unnamed

/** Three values handed on together: Triple under the name its callers use. */
typealias AccountMediaTuple<A, B, C> = Triple<A, B, C>
