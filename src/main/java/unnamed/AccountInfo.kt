package unnamed

import com.google.gson.annotations.SerializedName

/**
 * Each property is stored under the field name given by SerializedName.
 */
data class AccountInfo(
    @field:SerializedName("device") val device: DeviceInfo,
    @field:SerializedName("meta") val meta: MetaInfo,
    @field:SerializedName("app") val app: AppInfo2,
    @field:SerializedName("photos") val photos: PhotosInfo
)
