/*
 * Display contract for a transfer screen: it toggles load and upload, and shows transfer state,
 * media file, bucket and key, progress, destination and messages.
 */
package unnamed

import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.galtetor.core.rewrite.media.model.MediaFile

interface TransferView : BaseView3 {
  fun setLoadEnabled(isEnabled: Boolean)
  fun showTransferState(state: TransferState?)
  fun showMediaFile(mediaFile: MediaFile?)
  fun setUploadEnabled(isEnabled: Boolean)
  fun showBucketKey(bucket: String?, key: String?)
  fun showProgress(progress: String?)
  fun showMessage(message: String)
  fun showDestination(destination: String?)
}
