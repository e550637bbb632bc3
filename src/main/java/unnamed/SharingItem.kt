package unnamed

/** The sharing rows that the legacy album screen puts above its media: an invite prompt and an over-quota notice. */
enum class SharingItem {
    SHARING_INVITE,
    SHARING_OVER_QUOTA
}
