/*
 * Declares the screen operations an import flow drives: folder and item lists or an empty state,
 * selection mode, loading and progress, visibility toggles, a storage warning and a confirmation
 * dialog.
 */
package unnamed

interface ImportView : BaseView3 {

    /**
     * Both list methods take nullable elements, so implementations must handle null entries.
     */
    fun showFolders(folders: List<ImportAlbum?>)
    fun showItems(items: List<PvGalleryImportItem?>)
    fun showEmptyState()
    fun setSelectionMode(isInSelectionMode: Boolean)
    fun setLoadingVisible(isVisible: Boolean)
    fun hideProgress()
    fun showProgress()
    fun setAlbumName(albumName: String)
    fun close()
    fun setButtonEnabled(isEnabled: Boolean)
    fun setEmptyViewVisible(isVisible: Boolean)
    fun setListVisible(isVisible: Boolean)
    fun setPermissionPromptVisible(isRequired: Boolean, isVisible: Boolean)
    fun setToolbarVisible(isVisible: Boolean)
    fun setStorageWarningVisible(isVisible: Boolean, requiredStorageBytes: Long)
    fun showImportDialog(importableItemCount: Int, selectedImportItemCount: Int, acceptAction: () -> Unit)

    fun updateSelectedCount(selectedCount: Int)

}
