/*
 * Reports whether a property descriptor has no getter, meaning getter is null.
 */
package unnamed

fun PropertyDescriptor.isWithoutGetter(): Boolean = getter == null
