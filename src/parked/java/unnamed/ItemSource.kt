package unnamed

interface ItemSource {
    /**
     * A null result is allowed and is distinct from an empty list.
     */
    fun fetchItems(source: TimelineSource): List<TimelineItem>?
}
