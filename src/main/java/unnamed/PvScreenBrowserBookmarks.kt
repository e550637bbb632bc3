/*
 * Defines a single ScreenState instance that carries no data of its own.
 */
package unnamed

data object BrowserBookmarksScreen : ScreenState()
