package unnamed

/** Finds a tab's position in a list of tabs; -1 when the list lacks it. */
interface TabIndexer {
    fun indexOfTab(tabId: String): Int
}
