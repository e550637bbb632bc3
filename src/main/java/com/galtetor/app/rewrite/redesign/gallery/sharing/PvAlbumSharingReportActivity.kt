package com.galtetor.app.rewrite.redesign.gallery.sharing

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.widget.doAfterTextChanged
import com.galtetor.app.App
import com.galtetor.app.rewrite.redesign.base.mvp.PvBasePresenterPrivateActivity
import unnamed.DebugFlags
import unnamed.DialogView
import unnamed.R
import unnamed.ReportReason
import unnamed.SupportTicketPresenter2
import unnamed.ZendeskTicketClient
import unnamed.ZendeskTopic

/**
 * Reports a shared album's content (a file or a comment) to support: the user writes what is wrong
 * (at least ten characters) and sends it. A sent report finishes the screen with result 1015.
 */
class PvAlbumSharingReportActivity : PvBasePresenterPrivateActivity<DialogView, SupportTicketPresenter2>(), DialogView {

    private lateinit var message: EditText
    private lateinit var hint: TextView
    private lateinit var submit: Button
    private lateinit var progress: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_album_sharing_report)
        message = findViewById(R.id.report_message)
        hint = findViewById(R.id.report_hint)
        submit = findViewById(R.id.report_submit)
        progress = findViewById(R.id.report_progress)
        message.doAfterTextChanged { presenter.onMessageChanged(it ?: "") }
        submit.setOnClickListener { presenter.submit() }
        findViewById<View>(R.id.report_cancel).setOnClickListener { presenter.onCancelClicked() }
    }

    override fun createPresenter(): SupportTicketPresenter2 {
        val reason = intent.getSerializableExtra(EXTRA_REASON) as? ReportReason ?: ReportReason.UNKNOWN
        return SupportTicketPresenter2(
            intent.getStringExtra(EXTRA_CONTENT_ID).orEmpty(),
            intent.getSerializableExtra(EXTRA_CONTENT_TYPE) as ZendeskTopic,
            intent.getStringExtra(EXTRA_ALBUM_ID).orEmpty(),
            reason.tag,
            this,
            App.settings.emailVerificationManager,
            App.settings.connectivityObserver,
            App.settings.toastHelper,
            ZendeskTicketClient(App.httpClient, App.accountStore.accountManifests.manifestV2.createAccountAuth(), this, DebugFlags.isDebug()),
            App.settings.supportTicketBuilder,
            App.appConfig,
        )
    }

    override fun setBusy(isBusy: Boolean) {
        progress.visibility = if (isBusy) View.VISIBLE else View.GONE
        submit.isEnabled = !isBusy
        message.isEnabled = !isBusy
    }

    /** Enables sending once the message is long enough. */
    override fun setCancelable(isEnabled: Boolean) {
        submit.isEnabled = isEnabled
    }

    override fun setHint(hint: CharSequence) {
        this.hint.text = hint
    }

    override fun showContent() {
        setBusy(false)
        Toast.makeText(this, R.string.reportcontent_failure, Toast.LENGTH_LONG).show()
    }

    override fun showMessage(message: CharSequence) {
        if (this.message.text.isEmpty() && message.isNotEmpty()) this.message.setText(message)
    }

    override fun dismiss(resultCode: Int?) {
        if (resultCode != null) {
            Toast.makeText(this, R.string.reportcontent_success, Toast.LENGTH_LONG).show()
            setResult(resultCode)
        } else {
            setResult(Activity.RESULT_CANCELED)
        }
        finish()
    }

    override fun showLoading() = setBusy(true)

    /** Offline: the report cannot be sent now. */
    override fun dismissDialog() {
        setBusy(false)
        Toast.makeText(this, R.string.default_message_nonetwork, Toast.LENGTH_LONG).show()
    }

    companion object {
        private const val EXTRA_CONTENT_ID = "content_id"
        private const val EXTRA_CONTENT_TYPE = "content_type"
        private const val EXTRA_ALBUM_ID = "album_id"
        private const val EXTRA_REASON = "reason"

        fun createIntent(context: Context, contentId: String, contentType: ZendeskTopic, albumId: String, reason: ReportReason): Intent =
            Intent(context, PvAlbumSharingReportActivity::class.java)
                .putExtra(EXTRA_CONTENT_ID, contentId)
                .putExtra(EXTRA_CONTENT_TYPE, contentType)
                .putExtra(EXTRA_ALBUM_ID, albumId)
                .putExtra(EXTRA_REASON, reason)
    }
}
