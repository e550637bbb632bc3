package unnamed

/** Screen to create a new album. */
data class AddAlbumScreen(val vaultType: DecoyMode) : ScreenState() {
    /**
     * The printed name differs from the class name and replaces the default data class output,
     * which would print "AddAlbumScreen(...)".
     */
    override fun toString(): String = "PvScreenAddAlbum(vaultType=$vaultType)"
}
