package unnamed

/**
 * The flag defaults to false; equality and copy include it.
 */
public data class PvScreenMain(
    public val isDecoyVaultBrowser: Boolean = false,
) : ScreenState()
