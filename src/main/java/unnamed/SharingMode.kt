package unnamed

/**
 * Only one constant, so a when over this enum needs one branch.
 */
internal enum class SharingMode {
    SHARING,
}
