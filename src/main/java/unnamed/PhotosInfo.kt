package unnamed

import com.google.gson.annotations.SerializedName as nx2

/**
 * All seven fields are Strings, and each carries an nx2 value with its snake_case name.
 */
data class PhotosInfo(@field:nx2(value = "files_available") val filesAvailable: String,
                      @field:nx2(value = "wifi_sync_only") val wifiSyncOnly: String,
                      @field:nx2(value = "files_in_trash") val filesInTrash: String,
                      @field:nx2(value = "fake_pin_used") val fakePinUsed: String, @field:nx2(value = "state") val state: String, @field:nx2(value = "files_not_downloaded") val filesNotDownloaded: String,
                      @field:nx2(value = "sharing_user") val sharingUser: String)
