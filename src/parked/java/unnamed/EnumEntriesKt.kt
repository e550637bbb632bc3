/*
 * Wraps an enum's entries array in an EnumEntryList exposed as EnumList.
 */
package unnamed

public fun <E : Enum<E>> enumEntries(entries: Array<E>): EnumList<E> = EnumEntryList(entries)
