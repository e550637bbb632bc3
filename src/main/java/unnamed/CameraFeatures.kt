package unnamed

/** The same type as [PvCameraFeatures]: what the bound camera can do. */
typealias CameraFeatures = PvCameraFeatures
