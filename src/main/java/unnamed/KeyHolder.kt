/*
 * Abstract base that only stores a read-only string key for subclasses.
 */
package unnamed

abstract class KeyHolder(val key: String)
