/*
 * Describes a camera's flash, front camera and zoom range.
 */
package unnamed

data class PvCameraFeatures(
    val hasFlash: Boolean,
    val minZoom: Float,
    val maxZoom: Float,
    val hasFrontCamera: Boolean
)
