/*
 * View contract for importing files: it shows selected, imported and duplicate items, storage
 * shortfalls, progress and errors, toggles the import button, closes, and can open an album's
 * details.
 */
package unnamed

import com.galtetor.core.rewrite.import_.ImportFile

interface ImportView3 : BaseView3 {
    val importOptions: ImportFileCopier.CopyResult
    fun showSelectedItems(items: List<ImportFile>)
    fun showImportedItems(items: List<ImportFile>)
    fun showNotEnoughStorage(requiredStorage: Long, availableStorage: Long)
    fun setImportButtonEnabled(isEnabled: Boolean)
    fun showImportStarted()
    fun showImportProgress(finished: Int, total: Int)
    fun hideImportProgress()
    fun showImportError()
    fun showDuplicates(items: List<ImportFile>)
    fun close()
    fun showAlbumDetails(album: Album2)
}
