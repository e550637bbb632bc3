package unnamed

/** The size of a document's first page. */
class PageSize(width: Int, height: Int) : Dimensions(width, height) {
    override fun resolveWidth(): Int = width

    override fun resolveHeight(): Int = height
}
