/*
 * Singleton ScreenState that adds no fields or behavior of its own.
 */
package unnamed

data object ScreenAppIconList : ScreenState()
