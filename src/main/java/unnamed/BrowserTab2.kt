/*
 * Singleton ItemType constructed with the string browserTab.
 */
package unnamed

object BrowserTab2 : ItemType("browserTab")
