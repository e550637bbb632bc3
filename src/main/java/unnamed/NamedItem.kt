package unnamed

/**
 * from is fixed at construction and cannot be reassigned.
 */
abstract class NamedItem(val from: String)
