/*
 * Single labeled value that stands for a missing storage-permission error.
 */
package unnamed

object NoStoragePermissionError : LabeledValue("NoStoragePermission")
