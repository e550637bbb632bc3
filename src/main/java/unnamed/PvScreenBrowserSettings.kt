/*
 * Stateless singleton ScreenState; as a data object its toString prints its name.
 */
package unnamed

data object PvScreenBrowserSettings : ScreenState()
