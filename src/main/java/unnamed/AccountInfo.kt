package unnamed

/**
 * Each property is stored under the field name given by FieldName.
 */
data class AccountInfo(
    @field:FieldName("device") val device: DeviceInfo,
    @field:FieldName("meta") val meta: MetaInfo,
    @field:FieldName("app") val app: AppInfo2,
    @field:FieldName("photos") val photos: PhotosInfo
)
