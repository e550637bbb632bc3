/*
 * Playback lifecycle callbacks that a media view implements on top of BaseView2.
 */
package unnamed

interface MediaActions: BaseView2 {
    fun onPlay()

    fun onPause2()

    fun onStop2()

    fun onRelease()
}
