package unnamed

/** An image's size as its bounds read it. */
class ImageDimensions(width: Int, height: Int) : Dimensions(width, height) {
    override fun resolveWidth(): Int = width

    override fun resolveHeight(): Int = height
}
