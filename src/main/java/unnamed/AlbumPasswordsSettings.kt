/*
 * Singleton screen state: any AlbumPasswordsSettings instance compares equal, with a fixed hash
 * and label.
 */
package unnamed

object AlbumPasswordsSettings : ScreenState() {
    override fun equals(other: Any?): Boolean {
        return this === other || other is AlbumPasswordsSettings
    }

    override fun hashCode() = 1404458228
    override fun toString() = "PvScreenAlbumPasswordsSettings"
}
