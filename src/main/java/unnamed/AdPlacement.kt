package unnamed

enum class AdPlacement(val key: String) {
    /**
     * Keys are not unique: both banner placements share "banner", so a key cannot identify one
     * placement.
     */
    ALBUMS_BANNER(key = "banner"),
    GALLERY_BANNER(key = "banner"),
    ALBUMS_INTERSTITIAL(key = "album-interstitial"),
    IMPORT_EXPORT_VIDEO(key = "import-export-video"),
    IMPORT_EXPORT_INTERSTITIAL(key = "import-export-interstitial"),
    MEDIA_VIEWER(key = "media-viewer");
}

/** The ad placements under the name the ads manager gives them. */
typealias AdType = AdPlacement
