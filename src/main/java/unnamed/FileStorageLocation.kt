/*
 * A single shared item type instance, built with the type string "file".
 */
package unnamed

object FileStorageLocation : ItemType("file") {
}
