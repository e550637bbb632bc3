package unnamed

/** The account manifests loader under the name its readers use (see AccountManifestLoader). */
typealias AccountManifestRepository = AccountManifestLoader
