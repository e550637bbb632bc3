/*
 * Declares an empty generic interface typed by key and value.
 */
package unnamed

interface KeyValueStore<K, V>
