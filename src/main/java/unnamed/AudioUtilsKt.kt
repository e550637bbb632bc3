/*
 * Reads an audio stream's volume state from AudioManager, using reflection where a direct call may
 * be unavailable. getMinVolume looks up getStreamMinVolume by name, and isStreamMuted counts a
 * stream as muted when the platform reports mute or when its current volume equals that minimum.
 */
package unnamed

import android.media.AudioManager
import android.os.Build.VERSION.SDK_INT
import android.os.Build.VERSION_CODES.M
import java.lang.reflect.Method

fun AudioManager.getMinVolume(stream: Int): Int {
    return try {
        val method: Method = AudioManager::class.java.getMethod("getStreamMinVolume", Int::class.java)
        method.isAccessible = true
        method.invoke(this, stream) as Int
    } catch (e: Exception) {
        if (Logger.treeCount() > 0) {
            Logger.i(e, "Couldn't reliably determine minimum volume of audio stream")
        }
        // Any lookup or invocation failure yields 0, so a stream at volume 0 then reads as muted.
        0
    }
}

fun AudioManager.isStreamMuted(stream: Int): Boolean {
    val volume = getStreamVolume(stream)
    val minimumVolume = getMinVolume(stream)
    val isDeviceMinVolume = volume == minimumVolume

    // From API 23 isStreamMute is called directly; below that it is looked up reflectively, and on
    // failure only the minimum-volume comparison decides.
    return if (SDK_INT >= M) {
        isStreamMute(stream) || isDeviceMinVolume
    } else {
        try {
            val isStreamMute = AudioManager::class.java.getMethod("isStreamMute", Int::class.java)
            isStreamMute.isAccessible = true
            isStreamMute.invoke(this, stream) as Boolean || isDeviceMinVolume
        } catch (e: Exception) {
            if (Logger.treeCount() > 0) {
                Logger.i(e, "Couldn't reliably determine mute status of audio stream")
            }
            isDeviceMinVolume
        }
    }
}
