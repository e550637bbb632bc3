/*
 * Groups five ad-unit id strings into a sealed hierarchy, and a factory chooses the concrete
 * configuration from the flavor and two flags. nonBlankIds and toString read the same five fields.
 */
package unnamed

sealed class AdUnits(
    val banner: String,
    val mrec: String,
    val albumInterstitial: String,
    val importExportInterstitial: String,
    val importExportVideo: String
) {

    /**
     * The result order is banner, album interstitial, mrec, import/export interstitial,
     * import/export video, not constructor order. Blank ids are dropped, so a blank mrec yields
     * four ids.
     */
    fun nonBlankIds(): List<String> {
        val ids = mutableListOf<String>()
        listOf(banner, albumInterstitial, mrec, importExportInterstitial, importExportVideo).forEach { section ->
            if (section.isNotBlank()) {
                ids.add(section)
            }
        }
        return ids
    }

    override fun toString(): String {
        return "banner = $banner" +
                ", mrec = $mrec" +
                ", album interstitial = $albumInterstitial" +
                ", import/export interstitial = $importExportInterstitial" +
                ", import/export video = $importExportVideo"
    }

    companion object {
        fun create(
            flavor: AppFlavor,
            isTesting: Boolean,
            isRewrite: Boolean
        ): AdUnits {
            // isTesting is checked first, and isRewrite matters only for non-testing PHOTOS. For
            // example, PHOTOS with isTesting false and isRewrite true yields AppConfig.
            return if (isTesting) {
                when(flavor) {
                    AppFlavor.PHOTOS -> ConfigKeys()
                    AppFlavor.MORPHEUS -> StringKeyConfig()
                }
            } else {
                when(flavor) {
                    AppFlavor.MORPHEUS -> DefaultSettings()
                    AppFlavor.PHOTOS -> {
                        if (isRewrite) {
                            AppConfig()
                        } else {
                            ConfigDefaults()
                        }
                    }
                }
            }
        }
    }

}
