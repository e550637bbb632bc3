/*
 * Stateless singleton screen state; as a data object, its toString prints its name.
 */
package unnamed

data object ScreenSupportSentEvent : ScreenState()
