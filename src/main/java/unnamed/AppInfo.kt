package unnamed

/**
 * Each field maps to the snake_case JSON key given in its annotation.
 */
data class AppInfo2(
    @field:JsonName("app_id") val appId: String,
    @field:JsonName("app_type") val appType: String,
    @field:JsonName("name") val name: String,
    @field:JsonName("version") val version: String,
    @field:JsonName("build") val build: String
)

/** An app a share sheet offers: PvAppInfo (id, name, priority, icon) under the name the sheets use. */
typealias AppInfo = PvAppInfo

typealias ShareApp = PvAppInfo
