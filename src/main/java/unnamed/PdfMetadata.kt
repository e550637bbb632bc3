/*
 * Keeps a width and height as Dimensions but resolves them swapped. Equality and hashing use only
 * the stored pair, so an instance equals only another PdfMetadata with the same width and height.
 */
package unnamed

internal class PdfMetadata(
    override val width: Int,
    override val height: Int,
) : Dimensions(width, height) {
    /**
     * Returns the stored height, so a 100x200 instance resolves to width 200 and height 100.
     */
    override fun resolveWidth(): Int =
        height
    override fun resolveHeight(): Int =
        width

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PdfMetadata) return false

        if (width != other.width) return false
        if (height != other.height) return false

        return true
    }

    override fun hashCode(): Int {
        var result = width
        result = 31 * result + height
        return result
    }

    override fun toString(): String =
        "PdfMetadata(width=$width, height=$height)"
}
