/*
 * Defines a single screen state that carries no data.
 */
package unnamed

data object PvScreenFreePremium : ScreenState()
