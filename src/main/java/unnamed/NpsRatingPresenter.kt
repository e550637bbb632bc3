/*
 * Drives a two-step prompt on a TabView, asking first for a rating and then for feedback.
 * attachView shows the RATING tab with the extra control hidden and disabled. Choosing a rating
 * enables it, and showFeedbackStep switches tabs and shows it. Most handlers call markSurveyShown
 * first. submitFeedback sends the stored rating and the text to analytics, sets a screen result
 * and closes.
 */
package unnamed

class NpsRatingPresenter(
    val npsManager: NpsSurveyManager,
    private val analytics: AnalyticsDispatcher,
) : BasePresenter2<TabView>() {

    private var step = ReviewPromptType.RATING
    /**
     * Stays 0 until onRatingSelected runs, and submitFeedback sends whatever value is held here.
     */
    private var rating: Int = 0

    public override fun attachView(view: TabView) {
        super.attachView(view)

        view.selectTab(step)
        view.setVisible(false)
        view.setEnabled(false)

        npsManager.markSurveyShown()
    }

    fun onRatingSelected(rating: Int) {
        npsManager.markSurveyShown()
        this.rating = rating
        view?.setEnabled(true)
    }

    fun showFeedbackStep() {
        npsManager.markSurveyShown()
        step = ReviewPromptType.FEEDBACK
        view?.selectTab(step)
        view?.setVisible(true)
    }

    fun onRateOnStore() {
        enabler.setScreenResult(1003, 1005)
    }

    fun submitFeedback(feedback: String) {
        npsManager.markSurveyShown()
        analytics.dispatchEvent(AnalyticsEvents.npsScore, npsManager.buildSurveyProperties(rating, feedback, "redesign"))
        enabler.setScreenResult(1003, 1004)
        view?.close()
    }

    fun onDismiss() {
        npsManager.markSurveyShown()
        view?.close()
    }

    fun onBackPressed() {
        // Back from the feedback step returns to the rating tab instead of closing.
        if (step == ReviewPromptType.FEEDBACK) {
            npsManager.markSurveyShown()
            step = ReviewPromptType.RATING
            view?.selectTab(step)
            view?.setVisible(false)
        } else {
            view?.close()
        }
    }
}
