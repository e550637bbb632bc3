package unnamed

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import com.galtetor.app.App
import com.google.android.material.bottomsheet.BottomSheetDialog

/** Fills the title/message/button sheet (sheet_message.xml) and shows it as a bottom sheet. */
private fun BottomSheetDialog.showMessageSheet(
    @StringRes title: Int,
    @StringRes message: Int,
    onPrimary: () -> Unit,
): View {
    val view = layoutInflater.inflate(R.layout.sheet_message, null)
    view.findViewById<TextView>(R.id.sheet_title).setText(title)
    view.findViewById<TextView>(R.id.sheet_message).setText(message)
    view.findViewById<Button>(R.id.sheet_primary).apply {
        setText(R.string.ok)
        setOnClickListener { onPrimary() }
    }
    BottomSheetHelper.showInBottomSheet(this, view)
    return view
}

/**
 * Shown once after the account drops to the Basic plan (navigator: BasicWelcomeScreen). Closing
 * it reports result 1020, on which the home screen shows its next prompt.
 */
class BasicWelcomeDialog(activity: AppCompatActivity) :
    BasePresenterBottomSheet<CloseableView, AnalyticsPresenter>(activity), CloseableView {

    init {
        showMessageSheet(R.string.basic_welcome_title, R.string.basic_welcome_message) { presenter.closeView() }
        setOnDismissListener { presenter.showDialog() }
    }

    override fun createPresenter() = AnalyticsPresenter(App.appConfig)

    override fun close() = dismiss()
}

/**
 * Shown once after the account becomes Premium (or starts a trial) (navigator:
 * PremiumWelcomeScreen). Closing it reports result 1020, like the Basic one.
 */
class PremiumWelcomeDialog(private val activity: AppCompatActivity) : BottomSheetDialog(activity) {
    init {
        showMessageSheet(R.string.premium_welcome_title, R.string.premium_welcome_message) { dismiss() }
        App.appConfig.trackEventSimple(AnalyticsEvents.premiumWelcomeView)
        setOnDismissListener { ActivityNavigator(activity).setScreenResult(1020, 1020) }
    }
}

/** Tells the user they have earned Premium for free (navigator: FreePremiumScreen). */
class FreePremiumDialog(activity: AppCompatActivity) : BottomSheetDialog(activity) {
    init {
        showMessageSheet(R.string.free_premium_progress_title, R.string.free_premium_message) { dismiss() }
    }
}

/** Confirms that a support message was sent (navigator: ScreenSupportSentEvent). */
class SupportSentDialog(activity: AppCompatActivity) : BottomSheetDialog(activity) {
    init {
        showMessageSheet(R.string.support_sent_title, R.string.support_sent_message) { dismiss() }
    }
}
