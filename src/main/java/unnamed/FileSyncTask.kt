/*
 * Declares a singleton ItemType whose constructor argument is "fileSync".
 */
package unnamed

object FileSyncTask : ItemType("fileSync")
