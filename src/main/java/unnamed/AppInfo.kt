package unnamed

/**
 * Each field maps to the snake_case JSON key given in its annotation.
 */
data class AppInfo(
    @field:JsonName("app_id") val appId: String,
    @field:JsonName("app_type") val appType: String,
    @field:JsonName("name") val name: String,
    @field:JsonName("version") val version: String,
    @field:JsonName("build") val build: String
)
