package unnamed

import android.view.View
import com.galtetor.app.App

/**
 * The sharing tip at the top of the private album list: closing it reports the item as added
 * (done with), continuing reports it as removed, after which the list points at the button that
 * starts sharing.
 */
class UploadItem(columnCount: Int, private val listener: ItemListener) : LayoutItem(LayoutIds.action_card, span = columnCount) {

    override fun bindItem(itemView: View, position: Int) {
        ViewHolderBinder.titleView(itemView).setText(R.string.sharing_invited_album_hint_title)
        ViewHolderBinder.subtitleView(itemView).setText(R.string.sharing_invited_album_hint_description)
        ViewHolderBinder.iconView(itemView).setImageResource(DrawableIds.privateAlbumsHintIcon)
        ViewHolderBinder.primaryButton(itemView).apply {
            setText(R.string.sharing_invited_album_hint_continue)
            setOnClickListener {
                App.appConfig.track(AnalyticsEvents.sharingEduInvitedAlbumHintContinue)
                listener.onItemRemoved(this@UploadItem)
            }
        }
        ViewHolderBinder.secondaryButton(itemView).apply {
            setText(StringIds.dismiss)
            setOnClickListener {
                App.appConfig.track(AnalyticsEvents.sharingEduInvitedAlbumHintClose)
                listener.onItemAdded(this@UploadItem)
            }
        }
        App.appConfig.track(AnalyticsEvents.sharingEduInvitedAlbumHintView)
    }
}
