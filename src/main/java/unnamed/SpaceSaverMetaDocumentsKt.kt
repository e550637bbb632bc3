/*
 * Maps between MediaFileInfo and SpaceSaverMetaDocument field for field. Only the id is renamed,
 * from mediaFileId to id and back, so a round trip keeps all six fields.
 */
package unnamed

import com.galtetor.core.rewrite.spacesaver.db.SpaceSaverMetaDocument

fun MediaFileInfo.toMetaDocument() = SpaceSaverMetaDocument(
        id = mediaFileId,
        isSpaceSaved = isSpaceSaved,
        lastAccessTime = lastAccessTime,
        fileSize = fileSize,
        albumId = albumId,
        isInTrash = isInTrash
)


fun SpaceSaverMetaDocument.toRecord() = MediaFileInfo(
        mediaFileId = id,
        isSpaceSaved = isSpaceSaved,
        lastAccessTime = lastAccessTime,
        fileSize = fileSize,
        albumId = albumId,
        isInTrash = isInTrash
)
