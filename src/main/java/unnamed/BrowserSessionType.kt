/*
 * Declares the single item type object identified by the string browserSession.
 */
package unnamed

object BrowserSessionType : ItemType("browserSession")
