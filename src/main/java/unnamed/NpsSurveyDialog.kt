/*
 * Bottom sheet that stacks the rating step and the feedback step in one vertical layout.
 * NpsRatingPresenter chooses which step is visible through setVisible and selectTab. Each listener
 * set up in init forwards a user action to the presenter, and so does the back key. The presenter
 * drives the sheet back through setEnabled and close.
 */
package unnamed

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import com.galtetor.app.App
import com.galtetor.app.rewrite.util.NpsRating

/**
 * The home screen's NPS survey (navigator: ProgressScreen): a 0–10 rating, then an optional
 * written feedback. The presenter reports the result under request code 1003.
 */
class NpsSurveyDialog(activity: AppCompatActivity) :
    BasePresenterBottomSheet<TabView, NpsRatingPresenter>(activity), TabView {

    /**
     * Both steps are inflated without a parent so that init can add them to its own container.
     */
    private val ratingStep: View = layoutInflater.inflate(R.layout.nps_sheet, null)
    private val feedbackStep: View = layoutInflater.inflate(R.layout.feedback_sheet, null)
    /**
     * The rating step's send button is the only view that setEnabled changes.
     */
    private val sendButton: View = ratingStep.findViewById(R.id.nps_send)
    private val feedbackText: EditText = feedbackStep.findViewById(R.id.feedback_text)

    init {
        val content = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            addView(ratingStep)
            addView(feedbackStep)
        }
        BottomSheetHelper.showInBottomSheet(this, content)

        ratingStep.findViewById<NpsRating>(R.id.nps_rating).setRatingSelectedListener { presenter.onRatingSelected(it) }
        sendButton.setOnClickListener { presenter.showFeedbackStep() }
        ratingStep.findViewById<View>(R.id.nps_close).setOnClickListener { presenter.onDismiss() }
        feedbackStep.findViewById<View>(R.id.nps_close).setOnClickListener { presenter.onDismiss() }
        // The feedback step's send button goes through onBackPressed, the same path as the back
        // key, not through submitFeedback.
        feedbackStep.findViewById<View>(R.id.feedback_send).setOnClickListener { presenter.onBackPressed() }
        feedbackStep.findViewById<View>(R.id.feedback_submit).setOnClickListener {
            // The text is read at tap time, so an untouched field is submitted as an empty string.
            presenter.submitFeedback(feedbackText.text.toString())
        }
    }

    override fun createPresenter() = NpsRatingPresenter(App.accountStore.npsManager, App.appConfig)

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() = presenter.onBackPressed()

    /** Shows the feedback step (true) or the rating step. */
    override fun setVisible(isVisible: Boolean) {
        feedbackStep.isVisible = isVisible
        // The two flags are always opposite, so exactly one step is shown.
        ratingStep.isVisible = !isVisible
    }

    override fun setEnabled(isEnabled: Boolean) {
        sendButton.isEnabled = isEnabled
    }

    override fun close() = dismiss()

    /**
     * FEEDBACK shows the feedback step, and every other prompt type shows the rating step.
     */
    override fun selectTab(tab: ReviewPromptType) = setVisible(tab == ReviewPromptType.FEEDBACK)
}
