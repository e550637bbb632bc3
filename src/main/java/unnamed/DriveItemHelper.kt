/*
 * Turns a FolderRecord stored in a StorageManifest into an Album2 record. createItemRecord gets a
 * key from buildItemKey and gives up if there is none, then picks the vault kind and special type
 * from the manifest id. It fills the cover from createItemLink and the password from
 * computeContentHash. Main folders get per-owner keys, while other folders combine the record id,
 * "decoy" or "real", and the manifest's trackingId.
 */
package unnamed

internal fun FolderRecord.buildItemKey(
    ownerId: String,
    containingManifest: StorageManifest,
): String? {
    // Main folder types ignore the manifest, and other folders give null when the id is blank. For
    // example, id "abc" in a FAKE manifest with trackingId "t1" gives "abc:decoy:t1".
    return when (specialType) {
        FolderType.MAIN -> AlbumRepository4.keys.mainFolderKey(ownerId)
        FolderType.SECONDARY_MAIN -> AlbumRepository4.keys.secondaryMainFolderKey(ownerId)
        else -> {
            val driveId = containingManifest.trackingId
            val manifestKind = getManifestKind(containingManifest)
            val recordId = id
                .takeIf { it.isNotBlank() }
                ?: return null

            "$recordId:$manifestKind:$driveId"
        }
    }
}

internal fun FolderRecord.isTrashItem(): Boolean {
    val folderId = id
    return folderId == FolderType.TRASH.id
            || folderId == FolderType.SECONDARY_TRASH.id
}

private fun FolderRecord.createItemLink(): AlbumCover? {
    // Without a StorageManifest state there is no cover at all, and an icon wins over a cover
    // file.
    val manifest = state as? StorageManifest ?: return null
    val iconKey = coverIcon

    if (iconKey != null) {
        return AlbumCover(
            type = ImageDisplayMode.ICON,
            id = iconKey.key,
        )
    }

    val coverFileId = cover ?: return null
    val coverFile = (manifest.getRecordById(coverFileId) as AlbumRecord?)
        ?.takeIf { record ->
            // The cover file must have a readable blob and still live in this folder
            val hasBlob = runCatching { record.firstBlobRecord }.getOrNull() != null
            record.location == id && hasBlob
        } ?: return null
    // A null lookup key drops the cover.
    val coverUrl = buildLookupKey(coverFile)
    return AlbumCover(
        type = ImageDisplayMode.FILE,
        id = coverUrl ?: return null,
    )
}

private fun FolderRecord.computeContentHash(): String? {
    val hashSource =
        password?.takeIf { it.isNotEmpty() } ?: return null
    val rawBytes = hashSource.toByteArray(Charsets.UTF_8)
    return ByteHasher.hash(rawBytes)
}

internal fun FolderRecord.createItemRecord(
    couchbaseId: String,
    createdTimeSeconds: Long?,
    containingManifest: StorageManifest,
): Album2? {
    val kind = if (containingManifest.manifestId == ManifestId.FAKE.id)
        VaultKind.DECOY
    else
        VaultKind.PRIVATE
    val itemKey = buildItemKey(
        ownerId = couchbaseId,
        containingManifest = containingManifest,
    ) ?: return null

    return Album2(
        id = itemKey,
        ownerId = couchbaseId,
        name = name,
        type = kind,
        // The decoy manifest's secondary main folder acts as its main folder
        specialType = when {
            // A SECONDARY_MAIN folder in a PRIMARY manifest keeps SECONDARY_MAIN, and in any other
            // manifest every special type becomes null.
            containingManifest.manifestId == ManifestId.PRIMARY.id && specialType == FolderType.MAIN -> FolderType.MAIN
            containingManifest.manifestId == ManifestId.FAKE.id && specialType == FolderType.SECONDARY_MAIN -> FolderType.MAIN
            containingManifest.manifestId == ManifestId.PRIMARY.id || containingManifest.manifestId == ManifestId.FAKE.id -> specialType
            else -> null
        },
        cover = createItemLink(),
        password = computeContentHash(),
        sortOrder = ImportSortOrder.defaultOrder(),
        isAvailableOffline = !spaceSaveContents,
        legacyCreatedTime = (createdTimeSeconds ?: createdTime) * 1000,
        createdAt = createdTime,
        isLegacyMigrated = true,
    )
}

private fun getManifestKind(containingManifest: StorageManifest): String =
    if (containingManifest.manifestId == ManifestId.FAKE.id) {
        "decoy"
    } else {
        "real"
    }
