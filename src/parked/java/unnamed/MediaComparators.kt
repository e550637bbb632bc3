package unnamed

object MediaComparators {
    /**
     * Compares albums by whether they are outside the trash, then by last-modified time (or size when that is negative).
     */
    @JvmStatic
    val comparator = compareBySelectors<Album>(
        { it.builtInType != FolderType.TRASH },
        { if (it.lastModified >= 0) it.lastModified else it.sizeBytes.toLong() }
    )
}
