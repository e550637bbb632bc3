/*
 * Singleton KeyHolder bound to the key "file_new_comment", compared by type as a data object.
 */
package unnamed

data object SharingFlagNewComments : KeyHolder("file_new_comment")
