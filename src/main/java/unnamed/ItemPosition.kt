/*
 * Marks where an item sits: alone, first, inside, or last.
 */
package unnamed

enum class ItemPosition { SINGLE, FIRST, MIDDLE, LAST }
