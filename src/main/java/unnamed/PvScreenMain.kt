/*
 * Declares the main screen state, holding one flag, isDecoyVaultBrowser, false unless given.
 */
package unnamed

public data class MainScreen(
    public val isDecoyVaultBrowser: Boolean = false,
) : ScreenState()
