package unnamed

import com.google.gson.annotations.SerializedName

/**
 * All seven fields are Strings, and each carries a SerializedName value with its snake_case name.
 */
data class PhotosInfo(@field:SerializedName(value = "files_available") val filesAvailable: String,
                      @field:SerializedName(value = "wifi_sync_only") val wifiSyncOnly: String,
                      @field:SerializedName(value = "files_in_trash") val filesInTrash: String,
                      @field:SerializedName(value = "fake_pin_used") val fakePinUsed: String, @field:SerializedName(value = "state") val state: String, @field:SerializedName(value = "files_not_downloaded") val filesNotDownloaded: String,
                      @field:SerializedName(value = "sharing_user") val sharingUser: String)
