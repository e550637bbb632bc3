/*
 * Declares a KeyHolder flag for the album private warning with a fixed printed label.
 */
package unnamed

data object AlbumShowPrivateWarningFlag : KeyHolder("album_show_private_warning") {
    override fun toString(): String = "SharingFlagAlbumShowPrivateWarning"
}
