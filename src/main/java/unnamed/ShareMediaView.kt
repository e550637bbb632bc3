/*
 * Declares view operations for sharing media: listing files, share targets, messages and
 * link-copied feedback.
 */
package unnamed

import com.galtetor.core.rewrite.media.model.MediaFile

interface ShareMediaView : BaseView2 {

    fun close()

    fun dismissLoading()

    fun showMediaFiles(mediaFiles: List<MediaFile>)

    fun showMessage(text: String)

    fun showShareTargets(link: String, appInfo: List<AppInfo>)

    fun showLinkCopied()
}
