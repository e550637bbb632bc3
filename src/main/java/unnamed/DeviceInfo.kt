package unnamed

import com.google.gson.annotations.SerializedName

/** The device part of a support ticket's account info. */
data class DeviceInfo(
    @field:SerializedName("language") val language: String,
    @field:SerializedName("device") val device: String,
    @field:SerializedName("os") val os: String,
    @field:SerializedName("app_id") val appId: String,
    @field:SerializedName("free_space") val freeSpace: String,
    @field:SerializedName("platform") val platform: String
)

/** The account part of a support ticket's account info: its id and a version or join date. */
data class MetaInfo(
    @field:SerializedName("user_id") val userId: String,
    @field:SerializedName("join_date") val joinDate: String
)
