/*
 * Immutable value pairing a flash flag with a list of video resolutions.
 */
package unnamed

data class PvVideoFeatures(
		val hasFlash: Boolean,
		val videoResolutions: List<VideoResolution>
)
