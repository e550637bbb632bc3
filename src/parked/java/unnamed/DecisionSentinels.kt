package unnamed

/**
 * Sentinel marking that no decision has been made.
 */
@JvmField
val NO_DECISION: Any = Bracketed("NO_DECISION")
