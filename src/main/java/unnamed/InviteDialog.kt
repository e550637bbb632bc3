/*
 * Bottom-sheet view for one album invite, driven by an AlbumInvitePresenter that calls back into
 * the ShareInviteView2 methods. The presenter supplies the invite code, the remaining time and
 * share results. The sheet shows these and turns list taps into presenter calls. Dismissing the
 * sheet calls presenter.showShareError().
 */
package unnamed

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.galtetor.app.App
import com.safedk.android.utils.Logger

class InviteDialog(activity: AppCompatActivity, private val albumId: String, private val invite: AlbumInvite) :
    BasePresenterBottomSheet<ShareInviteView2, AlbumInvitePresenter>(activity), ShareInviteView2 {
    private val binding = InviteDialogBinding.inflate(layoutInflater)

    init {
        BottomSheetHelper.showInBottomSheet(this, binding.root)
        // Registered in init, so it applies to every dismissal of this sheet.
        setOnDismissListener { presenter.showShareError() }
    }

    override fun createPresenter(): AlbumInvitePresenter {
        return AlbumInvitePresenter(
                context,
                albumId,
                invite,
                App.accountStore.networkHelper,
                App.appConfig
        )
    }

    /**
     * The list holds the direct-share apps in query order, followed by two fixed entries with
     * priority -1 for copy and more.
     */
    override fun showInviteCode(code: String, inviteMessage: String) {
        binding.codeText.text = context.getHtmlString(ResourceIds.invite_code_message, code)
        val options = ShareManager(activity, App.appConfig)
                .queryDirectShareApps(inviteMessage)
        val apps = options.map { it.appInfo }.toMutableList()
        apps += AppInfo(
                "copy",
                context.getString(ResourceIds.copy_link),
                priority = -1,
                icon = context.getDrawableCompat(DrawableIds.ic_copy)!!
        )
        apps += AppInfo(
                "more",
                context.getString(ResourceIds.more_options),
                priority = -1,
                icon = context.getDrawableCompat(DrawableIds.ic_more)!!
        )
        val adapter = ItemListAdapter2(context, object: AppInfoListener {
            override fun onAppInfo(info: AppInfo) {
                when (info.id) {
                    "more" -> presenter.shareViaSystem()
                    "copy" -> presenter.copyInviteLink()
                    else -> presenter.shareViaApp(options[apps.indexOf(info)])
                }
            }
        })
        adapter.setItems(apps)
        binding.appsList.adapter = adapter
    }

    override fun shareInvite(message: String, shareOption: PvShareOption) {
        // The message argument is not used. Only the option's prepared intent is launched.
        startActivitySafely(activity, shareOption.intent)
    }

    override fun copyInviteCode(code: String) {
        (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
            .setPrimaryClip(ClipData.newPlainText(context.getString(ResourceIds.clipboard_label), code))
    }

    override fun onInviteShared() {
        binding.statusText.setText(ResourceIds.invite_sent)
    }

    override fun showMessage(message: String) {
        // A plain-text ACTION_SEND wrapped in a chooser with no title, so the user picks the
        // target app.
        startActivitySafely(activity, Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_TEXT, message)
            type = "text/plain"
        }.let { Intent.createChooser(it, null) })
    }

    override fun showUnitsRemaining(unitsRemaining: Int, unit: String) {
        binding.statusText.text = context.getString(ResourceIds.invite_time_remaining, unitsRemaining, unit)
    }

    companion object {
        @JvmStatic
        fun startActivitySafely(context: Context, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            // A null intent, such as a share option without one, is ignored without launching
            // anything.
            if (intent == null) {
                return
            }
            context.startActivity(intent)
        }
    }
}
