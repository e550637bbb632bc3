/*
 * Declares a singleton item type registered under the key "spaceSaverMeta".
 */
package unnamed

object SpaceSaverMeta : ItemType("spaceSaverMeta")
