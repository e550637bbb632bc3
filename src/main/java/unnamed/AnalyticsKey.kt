/*
 * Names the analytics properties as constants, and each one carries the literal string written as
 * the property key. The strings follow no single style: most are lower-case words separated by
 * spaces, some use underscores, and the ADJ_ group is upper-case and matches the constant names
 * exactly. The string to use is key, not name, because several constants differ from their
 * strings; for example PREMIUM maps to "has premium" and PERMISSION_NOTIFICATIONS_GRANTED to
 * "notification permission".
 */
package unnamed

/**
 * Constant names and key strings are independent, so a constant can be renamed without changing
 * any string, while editing a string changes the reported property; nothing here enforces that the
 * strings stay unique.
 */
enum class AnalyticsKey(val key: String) {
    INSTALL_DATE("install_date"),
    ALBUM_COUNT("album count"),
    TOTAL_ITEMS("total items count"),
    TOTAL_PHOTOS("total photos"),
    TOTAL_VIDEOS("total videos"),
    TOTAL_PDFS("total pdfs"),
    TOTAL_FAVORITES("total favorites"),
    ACCOUNT_STATUS("account status"),
    ACCOUNT_STATUS_SERVER("account status server"),
    PREMIUM("has premium"),
    BUCKET("bucket"),
    RETENTION_EXPERIMENT("retention_experiment"),
    SPACE_SAVED("space_saved"),
    SPACE_SAVED_PCT("space_saved_pct"),
    SPACE_SAVER_ENABLED("space_saver_enabled"),
    FREE_DISK_SPACE("free disk space"),
    EXTERNAL_STORAGE_REMOVABLE("external storage removable"),
    PRIVATE_CLOUD_ENABLED("private cloud enabled"),
    ACTIVE_DEVICE_COUNT("active device count"),
    SHARING_ALBUM_COUNT("sharing album count"),
    SHARING_FILE_COUNT("sharing file count"),
    SHARING_PARTNER_COUNT("sharing partner count"),
    VERIFIED_EMAIL_COUNT("verified email count"),
    UNVERIFIED_EMAIL_COUNT("unverified email count"),
    COUCHBASE_ID_MISMATCH("couchbase id mismatch"),
    COUCHBASE_ID("couchbase id"),
    BILLING_COUNTRY("billing country"),
    DISGUISE("disguise"),
    APP_ICON("app icon"),
    APP_THEME("app theme"),
    CUSTOM_SORT_ALBUM_COUNT("custom sort album count"),
    LOCK_STYLE("lock style"),
    STORAGE_INTERNAL_TOTAL("storage internal total"),
    STORAGE_INTERNAL_AVAILABLE("storage internal available"),
    STORAGE_EXTERNAL_TOTAL("storage external total"),
    STORAGE_EXTERNAL_AVAILABLE("storage external available"),
    STORAGE_EXTERNAL_EMULATED("storage external emulated"),
    PERMISSION_NOTIFICATIONS_GRANTED("notification permission"),
    ANDROID_SDK("andoid_sdk"),
    ADJ_ADGROUP("ADJ_ADGROUP"),
    ADJ_CAMPAIGN("ADJ_CAMPAIGN"),
    ADJ_CREATIVE("ADJ_CREATIVE"),
    ADJ_NETWORK("ADJ_NETWORK"),
    ADJ_TRACKER_NAME("ADJ_TRACKER_NAME"),
    ADJ_TRACKER_TOKEN("ADJ_TRACKER_TOKEN"),
    SCOPED_STORAGE_MIGRATION_STATE("scoped storage migration state"),
    REWRITE_STATUS("rewrite status"),
    REWRITE_BOOT_FLAG("rewrite boot flag"),
    REWRITE_BOOT_FLAG_SET("rewrite boot flag set"),
    SHARED_ALBUM_COMMENT_COUNT("comment count")
}
