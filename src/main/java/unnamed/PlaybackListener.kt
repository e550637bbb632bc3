/*
 * Callback reporting playback start, progress with seconds remaining, and finish.
 */
package unnamed

interface PlaybackListener {

    fun onStarted()

    fun onProgress(progress: Float, secondsLeft: Int)

    fun onFinished()
}
