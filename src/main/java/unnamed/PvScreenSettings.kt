/*
 * Declares a singleton ScreenState with no data of its own.
 */
package unnamed

data object PvScreenSettings  : ScreenState()
