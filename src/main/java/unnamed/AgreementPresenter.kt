/*
 * Runs an agreement screen. Attaching a view loads the agreement HTML from labsManager, then
 * either renders it into the view or logs the failure, sends an analytics event and clears the
 * content. The companion functions are the success and error callbacks for that load. Accepting
 * records completion, sets a screen result and closes the screen. Cancel and decline only close
 * it, and decline also sends an event.
 */
package unnamed

import android.text.Html

class AgreementPresenter(private val labsManager: LabsManager, private val analytics: AnalyticsDispatcher) : BasePresenter2<ContentWriter>() {

	companion object {

		fun onAgreementLoaded(presenter: AgreementPresenter, html: String) {
			// FROM_HTML_MODE_COMPACT is passed only when isNougat() is true. Otherwise the
			// single-argument fromHtml is used.
			val content = if (isNougat()) {
				Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT)
			} else {
				Html.fromHtml(html)
			}
			presenter.view?.setContent(content)
		}

		fun onAgreementError(presenter: AgreementPresenter, throwable: Throwable) {
			ErrorLogger.logError(throwable, "Failed to load agreement content")
			presenter.analytics.dispatchEvent(AnalyticsEvents.labsAgreementLoadError,
					mapOf("message" to throwable.message,
							"raw" to throwable.stackTraceToString()))
			presenter.view?.clearContent()
		}
	}

	override fun attachView(view: ContentWriter) {
		super.attachView(view)
		loadAgreement()
	}

	override fun start() {
		super.start()
		analytics.trackEventSimple(AnalyticsEvents.labsAgreementView)
	}

	fun loadAgreement() {
		// Focus is requested on every call, so onRetry refocuses the input before it reloads.
		view?.focusInput()
		labsManager.getAgreement()
				.subscribeSingleTrackedWithCallbacks(disposables, {
					onAgreementLoaded(this, it)
				}, {
					onAgreementError(this, it)
				})
	}

	fun onAccept() {
		analytics.trackEventSimple(AnalyticsEvents.labsAgreementAccept)
		labsManager.markAgreementCompleted()
		enabler.setScreenResult(1027, 1027)
		view?.close()
	}

	fun onCancel() {
		view?.close()
	}

	fun onDecline() {
		analytics.trackEventSimple(AnalyticsEvents.labsAgreementDecline)
		view?.close()
	}

	fun onRetry() {
		loadAgreement()
	}

}
