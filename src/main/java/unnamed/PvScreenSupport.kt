/*
 * Stateless singleton ScreenState; as a data object it prints its own name.
 */
package unnamed

data object PvScreenSupport : ScreenState()
