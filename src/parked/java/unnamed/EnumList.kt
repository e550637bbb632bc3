/*
 * A read-only list of enum constants that is also an EnumStore.
 */
package unnamed

interface EnumList<E : Enum<E>> : List<E>, EnumStore
