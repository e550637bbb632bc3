/*
 * Singleton ItemType created with the name "importExportTask".
 */
package unnamed

object ImportExportTask : ItemType("importExportTask")
