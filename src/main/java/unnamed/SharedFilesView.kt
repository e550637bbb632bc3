/*
 * View contract that shows progress or a file list, reads the files back, toggles sharing and
 * closes.
 */
package unnamed

interface SharedFilesView : BaseView3 {
    fun showProgress()
    fun showFiles(files: List<MediaGalleryItem>)
    fun setSharingEnabled(isEnabled: Boolean)
    fun getFiles(): List<MediaGalleryItem>
    fun close()
}
