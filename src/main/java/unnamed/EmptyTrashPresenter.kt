package unnamed

/**
 * The home screen's trash prompt (EmptyTrashDialog): notes when it was shown, so it is not shown
 * again within 30 days, and opens the trash when the user wants to empty it. Closing it, either
 * way, reports result 1007 under request code 1005, on which the home screen shows its next
 * prompt.
 */
class EmptyTrashPresenter(
    private val trashPreferences: TrashPreferences,
    private val analytics: AnalyticsDispatcher,
) : BasePresenter2<CloseableView>() {

    private var finished = false

    override fun attachView(view: CloseableView) {
        super.attachView(view)
        trashPreferences.lastTrashPaywallViewTime = System.currentTimeMillis()
    }

    fun onEmptyTrashConfirmed() {
        analytics.track(AnalyticsEvents.TRASH_CONVERSION_DIALOG, "action" to "open trash")
        navigator.navigateTo(TrashScreen)
        onDismissed()
    }

    fun onDismissed() {
        if (finished) return
        finished = true
        navigator.setScreenResult(1005, 1007)
        view?.close()
    }
}
