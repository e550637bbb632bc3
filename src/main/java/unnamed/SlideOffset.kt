package unnamed

/** Where a horizontal drag on a page started, as the page forwards the rest of it to the pager. */
class SlideOffset {
    var offset: Float = 0f
}
