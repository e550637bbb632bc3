package unnamed

import com.google.gson.annotations.SerializedName

/**
 * Each field maps to the snake_case JSON key given in its annotation.
 */
data class AppInfo2(
    @field:SerializedName("app_id") val appId: String,
    @field:SerializedName("app_type") val appType: String,
    @field:SerializedName("name") val name: String,
    @field:SerializedName("version") val version: String,
    @field:SerializedName("build") val build: String
)

/** An app a share sheet offers: PvAppInfo (id, name, priority, icon) under the name the sheets use. */
typealias AppInfo = PvAppInfo

typealias ShareApp = PvAppInfo
