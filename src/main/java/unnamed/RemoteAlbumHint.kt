/*
 * Supplies an album hint card whose id, icon, texts and link come from a remote feature value.
 * shouldShow loads those fields into the instance and then checks a stored integer preference.
 * createView fills the inflated card only after a load has succeeded, so shouldShow is expected to
 * run first. The primary button records an open, tells the listener the hint is dismissed and
 * opens the URL; the optional secondary button records a dismissal and notifies the listener.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.galtetor.app.App
import com.galtetor.app.base.view.PrivateActivity
import org.json.JSONException

class RemoteAlbumHint : AlbumHint() {

    /**
     * Stays true once a load succeeds; a later check that finds required fields missing returns
     * this value.
     */
    private var loaded = false

    private var remoteId = "no-id"

    private var iconRes = -1

    private var titleText = ""

    private var description = ""

    private var primaryLabel = ""

    /**
     * Left null when the remote data has no secondary label, which hides the second button.
     */
    private var secondaryLabel: String? = null

    private var url = ""

    override fun shouldShow(context: Context, location: AlbumHint.Location): Boolean {
        if (!loadFromRemoteConfig(context)) {
            return false
        }

        // Only a stored value of -1 or lower lets the hint show.
        val index = AppPreferences2.getInt2(context, prefKey)
        return index <= -1
    }

    override fun createView(activity: PrivateActivity, parent: ViewGroup, listener: AlbumHint.Listener?): View {
        val context = parent.context
        val layout = LayoutIds.albumHintCard
        val view = LayoutInflater.from(context).inflate(layout, parent, false)
        // Without loaded data the card is returned with its layout defaults.
        if (!loaded) {
            return view
        }

        ViewHolderBinder.titleView(view).text = titleText
        ViewHolderBinder.descriptionView(view).text = description

        ViewHolderBinder.iconView(view).setImageResource(iconRes)

        val show = ViewHolderBinder.primaryButton(view)
        show.text = primaryLabel
        show.setOnClickListener { open(activity, listener) }
        val dismiss = ViewHolderBinder.secondaryButton(view)
        if (secondaryLabel != null) {
            dismiss.visibility = View.VISIBLE
            dismiss.text = secondaryLabel
            dismiss.setOnClickListener { dismiss(listener) }
        } else {
            dismiss.visibility = View.GONE
        }

        val cardView = ViewHolderBinder.cardView(view)
        val accent = DensityUtils.getColor(parent.context, AccentColorIds.accent)
        cardView.setCardBackgroundColor(accent)

        Tracker.instance.trackShown(this)

        return view
    }

    override val prefKey: String get() {
        // Example: remote id "x" gives title "switchboard-x" and key
        // "hint-last-open-count-switchboard-switchboard-x", because the key prefix already
        // contains the title's prefix.
        return "$PREF_KEY_PREFIX$title"
    }

    override val title: String get() {
        return PREF_SRC_ID_PREFIX + remoteId
    }

    override val priority: Int get() = PRIORITY

    private fun open(activity: PrivateActivity, listener: AlbumHint.Listener?) {
        Tracker.instance.trackOpened(this)
        // The hint reports itself dismissed before the view intent is started.
        listener?.onHintDismissed(this)

        val uri = Uri.parse(url)
        activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
    }

    private fun dismiss(listener: AlbumHint.Listener?) {
        Tracker.instance.trackDismissed(this)
        listener?.onHintDismissed(this)
    }

    private fun loadFromRemoteConfig(context: Context): Boolean {
        // With no feature value at all, the hint cannot show.
        val remote = App.requestConfig.getFeatureValues(REMOTE_CONFIG_KEY) ?: return false

        // All six required fields must be present; otherwise nothing is read and the current
        // loaded value is returned.
        if (remote.has("id")
            && remote.has("icon")
            && remote.has("title")
            && remote.has("desc")
            && remote.has("prim_label")
            && remote.has("url")) {

            try {
                remoteId = remote.getString("id")

                // The icon field names a drawable in this package. getIdentifier returns 0 when no
                // such name exists, and the load then fails after remoteId has already been
                // overwritten.
                val res = context.resources.getIdentifier(remote.getString("icon"), "drawable", context.packageName)
                if (res == 0) {
                    return false
                } else {
                    iconRes = res
                }

                titleText = remote.getString("title")
                description = remote.getString("desc")

                primaryLabel = remote.getString("prim_label")
                url = remote.getString("url")

                if (remote.has("sec_label")) {
                    secondaryLabel = remote.getString("sec_label")
                }
            } catch (e: JSONException) {
                return false
            }

            loaded = true
        }

        return loaded
    }

    companion object {
        private const val REMOTE_CONFIG_KEY = "remote-album-hint"

        private const val PREF_SRC_ID_PREFIX = "switchboard-"
        private const val PREF_KEY_PREFIX = "hint-last-open-count-$PREF_SRC_ID_PREFIX"

        private const val PRIORITY = 2
    }
}
