/*
 * Declares the single ItemType object identified by the "chat" key.
 */
package unnamed

object ChatTab : ItemType("chat")
