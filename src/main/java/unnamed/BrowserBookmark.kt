/*
 * A single shared ItemType instance built with the tag browserBookmark.
 */
package unnamed

object BrowserBookmark : ItemType("browserBookmark")
