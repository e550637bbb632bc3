/*
 * Dimensions whose resolved width and height are the stored values.
 */
package unnamed

data class ImageMetadata(
        override val width: Int,
        override val height: Int) : Dimensions(width, height) {
    override fun resolveWidth() = width
    override fun resolveHeight() = height
}
