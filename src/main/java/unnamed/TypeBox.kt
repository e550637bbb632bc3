/*
 * Open generic class with no members beyond its type parameter.
 */
package unnamed

open class TypeBox<T>
