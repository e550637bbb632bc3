package unnamed

/** This device as the account manifest registers it (see DeviceUtils.deviceInfo). */
data class DeviceInfo2(val deviceId: String, val deviceName: String) {
    /** The description stored in this install's app registration. */
    fun describe(): String = deviceName

    /** The id a new install's unsynced record starts with. */
    fun installationInfo(): String = deviceId
}
