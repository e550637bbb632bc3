/*
 * Holds a list of TextHolder items that only this class can replace; it starts empty.
 */
package unnamed

class ItemListHolder {
    var items: List<TextHolder> = emptyList()
        private set
}
