/*
 * Backs a pager item that shows one media file and decides, each time it is bound, whether the
 * original is already cached locally or still has to be fetched. onBind records the gallery item,
 * cancels any fetch left from the previous item, then calls the subclass hooks showExistingMedia
 * or showDownloadNeeded, starting a fetch when auto-download is on. downloadOriginalMedia chains a
 * prioritize and connectivity step into a Completable from the sync manager. Its success and
 * failure callbacks switch the progress and error overlays and clear downloadDisposable so another
 * fetch can start. A debug panel, gated by DebugFlags and a stored preference, lists the item's
 * ids, states and cached media types.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.annotation.CallSuper
import com.galtetor.app.rewrite.redesign.util.PvNoInternetConnectionException
import com.galtetor.app.rewrite.redesign.util.PvNotEnoughStorageException
import com.galtetor.core.rewrite.media.model.Media
import com.galtetor.core.rewrite.media.model.MediaFile
import io.reactivex.Completable
import io.reactivex.disposables.Disposable
import java.util.Locale

abstract class BaseMediaDetailFragment(val dependencies: PvMediaViewerPageDependencies) : ItemViewHolder() {

  private var galleryItem: MediaGalleryItem? = null
  var mediaFile: MediaFile? = null
    private set

  /**
   * Read from preferences on first access and then kept for the life of this holder, so later
   * changes to the preference are not seen here.
   */
  private val debugMenuEnabled = lazy {
    context.sharedPreferences(null).getBoolean("media_viewer_debug_menu", false)
  }

  /**
   * Non-null while a fetch is running, and used as a guard against a second subscription. It is
   * cleared by the success and failure callbacks, by onBind and by onDetach.
   */
  private var downloadDisposable: Disposable? = null
  /**
   * Assigned only in createView. Any method that reads it earlier throws
   * UninitializedPropertyAccessException.
   */
  private lateinit var viewBinding: MediaDetailBinding

  @SuppressLint("SetTextI18n")
  fun updateDebugInfo(galleryItem: MediaGalleryItem) {
    val debugMenuContainer = viewBinding.debugMenuContainer
    // The panel is hidden and its text left unchanged unless both the global debug flag and the
    // per-device preference are on.
    debugMenuContainer.setVisible(DebugFlags.isEnabled() && isDebugMenuVisible())
    if (DebugFlags.isEnabled() && isDebugMenuVisible()) {
      viewBinding.debugMenuId.text = "ID: ${galleryItem.mediaFile.id}"
      viewBinding.debugMenuAlbumId.text = "Album ID: ${galleryItem.mediaFile.albumId}"
      viewBinding.debugMenuSyncState.text = "Sync state: ${galleryItem.mediaFile.backupState}"
      viewBinding.debugMenuShared.text = "Shared: ${galleryItem.mediaFile.isShared}"
      viewBinding.debugMenuDateAdded.text = "Date added: ${galleryItem.mediaFile.importedAt}"
      viewBinding.debugMenuDateCreated.text = "Date created: ${galleryItem.mediaFile.createdAtOnDevice}"
      // Only the media types whose cached file exists are joined, so an item with nothing cached
      // shows an empty list.
      viewBinding.debugMenuExistingFiles.text = "Existing files: " + galleryItem.mediaFile.mediaList.filter { media ->
        MediaFileCache.hasFileOfType(view.context, galleryItem.mediaFile, media.type)
      }.joinToString(", ", transform = { it.type.name })
      viewBinding.debugMenuMedia.text = "Media: " + galleryItem.mediaFile.mediaList.joinToString(" / ", transform = {
        getMediaSummary(it)
      })
    }
  }

  fun isDebugMenuVisible(): Boolean = debugMenuEnabled.value

  fun downloadOriginalMedia(onComplete: (() -> Unit)? = null) {
    // Does nothing when no item is bound. The progress overlay is shown before the guard, so a
    // repeated call while a fetch runs only refreshes the overlays.
    galleryItem?.let { item ->
      hideDownloadError()
      showDownloadProgress()
      if (downloadDisposable == null) {
        // fromCallable defers prioritizing and the connectivity check until subscription, so
        // they run just before the download starts.
        downloadDisposable = Completable.fromCallable {
          // An exception thrown here ends the chain with an error, and andThen never subscribes to
          // the sync manager call.
          onDownloadStarted(item)
        }.andThen(dependencies.mediaSyncManager.deleteOriginalFile(item.mediaFile))
            .subscribeCompletableWithError({ onDownloadSucceeded(item, onComplete) }, ::onDownloadFailed)
      }
    }
  }

  private fun onDownloadStarted(galleryItem: MediaGalleryItem) {
    dependencies.mediaStorage.prioritize(galleryItem.mediaFile)
    dependencies.connectivity.ensureConnected()
  }

  private fun onDownloadSucceeded(galleryItem: MediaGalleryItem, onComplete: (() -> Unit)?) {
    // Returns before touching any view when the hosting Activity is already destroyed.
    when (val currentContext = context) {
      is Activity -> if (currentContext.isDestroyed) {
        return
      }
    }
    hideDownloadProgress()
    showExistingMedia(galleryItem)
    onComplete?.invoke()
    downloadDisposable = null
  }

  private fun onDownloadFailed(error: Throwable) {
    when (val currentContext = context) {
      is Activity -> if (currentContext.isDestroyed) {
        return
      }
    }
    hideDownloadProgress()
    showDownloadError(error)
    downloadDisposable = null
  }

  /**
   * Picks the plural resource from the original media's MIME type. A null file, a missing original
   * media, or a MIME type outside image, video and audio all fall back to the document resource.
   */
  fun getFileTypePluralRes(mediaFile: MediaFile?): Int {
    mediaFile?.getOriginalMedia()?.let { media ->
      return when {
        MimeTypes.isImage(media.mimeType) -> R.plurals.pv_file_type_image
        MimeTypes.isVideo(media.mimeType) -> R.plurals.pv_file_type_video
        MimeTypes.isAudio(media.mimeType) -> R.plurals.pv_file_type_audio
        else -> R.plurals.pv_file_type_document
      }
    }
    return R.plurals.pv_file_type_document
  }

  /**
   * Chooses the message and action by exception type: no connection offers retry, low storage
   * opens storage settings, and any other error hides the button and drops its listener. The
   * quantity 1 selects the singular wording.
   */
  fun showDownloadError(error: Throwable) {
    if (error is PvNoInternetConnectionException) {
      val quantityString = context.resources.getQuantityString(getFileTypePluralRes(mediaFile), 1)
      viewBinding.downloadStatusText.text = context.getString(R.string.pv_missing_data_waiting_for_connection_with_file_type, quantityString)
      viewBinding.buttonDownloadErrorAction.apply {
        text = context.getString(R.string.pv_retry)
        show()
        setOnClickListener { onRetryClick() }
      }
    } else if (error is PvNotEnoughStorageException) {
      viewBinding.downloadStatusText.text = context.getString(R.string.pv_not_enough_storage_to_download_file)
      viewBinding.buttonDownloadErrorAction.apply {
        text = context.getString(R.string.free_up_space)
        show()
        setOnClickListener { openStorageSettings(this) }
      }
    } else {
      val quantityString = context.resources.getQuantityString(getFileTypePluralRes(mediaFile), 1)
      viewBinding.downloadStatusText.text = context.getString(R.string.pv_an_error_occurred_file_type, quantityString)
      viewBinding.buttonDownloadErrorAction.apply {
        hide()
        setOnClickListener(null)
      }
    }
    viewBinding.downloadErrorContainer.show()
  }

  private fun onRetryClick() {
    // When connectivity still reports offline, the click does nothing and the error stays on
    // screen.
    if (dependencies.connectivity.isConnected()) {
      viewBinding.root.postDelayed({ retryDownload() }, 200)
    }
  }

  private fun retryDownload() {
    downloadOriginalMedia()
  }

  private fun openStorageSettings(button: Button) {
    button.context.startActivity(Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS))
  }

  open fun hideChrome(animationDuration: Long) {
    listener?.hideChrome(animationDuration, true)
  }

  open fun showChrome(animationDuration: Long) {
    listener?.fadeIn(animationDuration)
  }

  fun showDownloadProgress() {
    viewBinding.downloadProgressContainer.show()
  }

  fun hideDownloadProgress() {
    viewBinding.downloadProgressContainer.hide()
  }

  fun hideDownloadError() {
    viewBinding.downloadErrorContainer.hide()
  }

  /**
   * Deletes the cached file of every media type except thumbnail and preview. It is wired to the
   * debug panel's delete button.
   */
  private fun deleteDerivedFiles() {
    mediaFile?.let { file ->
      file.mediaList.filter { it.type != MediaType.THUMBNAIL && it.type != MediaType.PREVIEW }.forEach { media ->
        MediaFileCache.getMediaFile(context, file, media.type).delete()
      }
    }
  }

  override fun createView(layoutInflater: LayoutInflater, container: ViewGroup): View {
    val view = super.createView(layoutInflater, container)
    viewBinding = MediaDetailBinding.inflate(layoutInflater, container, false)
    viewBindingView = viewBinding.root
    viewBinding.root.apply {
      // Index 0 places the base view first, so it is drawn beneath the download and debug overlays
      // declared in the binding.
      addView(view, 0)
      setOnClickListener { openMedia() }
    }
    // Starts with a generic error and a retry button. onBind hides both containers again once an
    // item arrives.
    viewBinding.downloadProgressContainer.hide()
    viewBinding.downloadErrorContainer.show()
    viewBinding.buttonDownloadErrorAction.show()
    viewBinding.buttonDownloadErrorAction.text = context.getString(R.string.pv_retry)
    viewBinding.downloadStatusText.text = context.getString(R.string.pv_an_error_occurred)
    viewBinding.debugMenuDeleteFiles.setOnClickListener { deleteDerivedFiles() }
    return viewBinding.root
  }

  abstract fun showExistingMedia(galleryItem: MediaGalleryItem)

  abstract fun showDownloadNeeded(galleryItem: MediaGalleryItem)

  abstract fun isAutoDownloadEnabled(): Boolean

  /**
   * Returns false when nothing is bound or the file has no original media, without checking the
   * cache.
   */
  fun hasExistingFile(): Boolean {
    val file = mediaFile ?: return false
    val mediaType = file.getOriginalMedia()?.type ?: return false
    return MediaFileCache.hasFileOfType(context, file, mediaType)
  }

  fun removeMedia() {
    mediaFile?.let {
      listener?.onMediaShared(it)
    }
    setSelected(false)
    setExpanded(true)
  }

  fun saveMedia() {
    mediaFile?.let {
      listener?.onMediaDeleted(it)
    }
  }

  fun openMedia() {
    mediaFile?.let {
      listener?.onMediaLoaded(it)
    }
  }

  fun syncMediaFile() {
    galleryItem?.let {
      dependencies.mediaSyncManager.queueOriginalDownload(it.mediaFile)
    }
  }

  override fun onBind(item: GalleryListItem) {
    // Cancels the previous item's fetch first, so its callbacks cannot update views that now
    // belong to this item.
    downloadDisposable?.dispose()
    downloadDisposable = null
    (item as? FileMediaViewerItem)?.galleryItem?.let { galleryItem ->
      mediaFile = galleryItem.mediaFile
      this.galleryItem = galleryItem
      val mediaType = mediaFile?.getOriginalMedia()?.type
      val localMediaExists = mediaType?.let { type ->
        MediaFileCache.hasFileOfType(context, galleryItem.mediaFile, type)
      } ?: false
      viewBinding.downloadProgressContainer.hide()
      viewBinding.downloadErrorContainer.hide()
      if (localMediaExists) {
        showExistingMedia(galleryItem)
      } else {
        showDownloadNeeded(galleryItem)
        if (isAutoDownloadEnabled()) {
          downloadOriginalMedia()
        }
      }

      updateDebugInfo(galleryItem)
    }
  }

  override fun onBind(item: GalleryListItem, payloads: List<Any>) {
    // An empty payload list means a full rebind. Otherwise only onPayloadsChanged runs, and its
    // default does nothing.
    if (payloads.isEmpty()) {
      onBind(item)
      return
    }
    onPayloadsChanged(item, payloads)
  }

  open fun onPayloadsChanged(galleryItem: GalleryListItem, payloads: List<Any>) {
  }

  override fun onScrolled(top: Int, bottom: Int) {
    super.onScrolled(top, bottom)
    // Lifts both overlays above the bottom inset plus a safe-area margin. For example, a bottom of
    // 120 px and a margin of 16 px give 136 px.
    viewBinding.downloadProgressContainer.setMargins(bottom = bottom + context.resources.getDimensionPixelSize(R.dimen.safe_area_min_margin))
    viewBinding.downloadErrorContainer.setMargins(bottom = bottom + context.resources.getDimensionPixelSize(R.dimen.safe_area_min_margin))
  }

  @CallSuper
  override fun onDetach() {
    super.onDetach()
    // Disposing here stops a running fetch, so neither callback touches views after detach.
    downloadDisposable?.dispose()
    downloadDisposable = null
  }

  companion object {
    fun getMediaSummary(media: Media): CharSequence {
      // Locale.ROOT keeps the uppercased type name the same whatever the device language is.
      val mediaType = media.type.name.uppercase(Locale.ROOT)
      return "type: $mediaType uploaded: ${media.isUploaded}, verified: ${media.isVerified}"
    }
  }
}
