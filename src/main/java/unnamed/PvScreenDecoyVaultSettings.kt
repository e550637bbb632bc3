/*
 * A singleton screen state, which as a data object gets a readable toString.
 */
package unnamed

data object DecoyVaultSettings : ScreenState()
