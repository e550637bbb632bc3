package unnamed

/** The same type as [VaultKind]. */
typealias AlbumType = VaultKind
