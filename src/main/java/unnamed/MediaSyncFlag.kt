/*
 * Singleton item type identified by the key "mediaSync".
 */
package unnamed

object MediaSyncFlag : ItemType("mediaSync")
