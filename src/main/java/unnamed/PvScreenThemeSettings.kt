/*
 * A single screen-state value; as a data object it prints as its own name.
 */
package unnamed

data object PvScreenThemeSettings : ScreenState()
