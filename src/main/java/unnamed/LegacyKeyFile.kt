package unnamed

/**
 * hexEncodedKey defaults to null, so the class can be built without arguments.
 */
@Suppress("MemberVisibilityCanBePrivate")
data class LegacyKeyFile(@nx2("key") var hexEncodedKey: String? = null)
