/*
 * Declares a recorder with error and status listeners, mutable state and mute flags, and start,
 * record, pause and stop controls.
 */
package unnamed

import java.io.File

interface Recorder2 {

    var state: VideoResolution
    var isMuted: Boolean

    fun addErrorListener(listener: (Throwable) -> Unit)
    fun addStatusListener(listener: (VideoFeatures) -> Unit)
    fun start()
    fun record(
        outputFile: File,
        onSuccess: () -> Unit,
        onError: () -> Unit,
        onStatus: (Long) -> Unit
    )
    fun pause()
    fun stop()
}
