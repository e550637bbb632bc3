/*
 * Defines a ModelType singleton whose constructor receives the "albumMember" key.
 */
package unnamed

object AlbumMemberModelProvider : ModelType("albumMember")
