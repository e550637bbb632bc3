package unnamed

/** The same type as [ManifestRepository2]: the media manifests of the account (primary, fake, shared vaults). */
typealias MediaManifests = ManifestRepository2
