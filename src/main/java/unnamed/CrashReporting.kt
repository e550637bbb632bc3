/*
 * Sets up crash reporting when constructed: installs RxDogTag, starts Bugsnag, wraps the existing
 * default uncaught-exception handler, routes logging through a bridge when debug flags allow, and
 * registers a global RxJava error handler. After construction, loadAccount waits for one account
 * on the io scheduler and then tags every later Bugsnag event with that account's id and state.
 */
package unnamed

import android.annotation.SuppressLint
import com.bugsnag.android.Bugsnag
import com.bugsnag.android.Event
import com.galtetor.app.App
import com.uber.rxdogtag.RxDogTag
import io.reactivex.exceptions.OnErrorNotImplementedException
import io.reactivex.exceptions.UndeliverableException
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.rxkotlin.subscribeBy
import java.util.concurrent.CancellationException

class CrashReporting(app: App) {
    init {
        Tracer.beginSection("initializeCrashReporting")
        RxDogTag.install()
        Tracer.beginSection("bugsnagConstruct")
        Bugsnag.start(app)
        Tracer.endSection("bugsnagConstruct")

        // The reporter wraps the handler only if a default already exists; with none set, no
        // wrapper is installed.
        Thread.getDefaultUncaughtExceptionHandler()?.let { originalHandler ->
            Thread.setDefaultUncaughtExceptionHandler(UncaughtExceptionReporter(App.appConfig, originalHandler))
        }

        // The log front writes every level to android.util.Log itself, so no log trees are planted.
        if (DebugFlags.isEnabled()) {
            LoggerRegistry.logger = LogBridge()
        }

        // Errors that RxJava cannot deliver to any subscriber reach handleUncaughtError from here
        // on.
        RxJavaPlugins.setErrorHandler(::handleUncaughtError)
        Tracer.endSection("initializeCrashReporting")
    }

    @SuppressLint("CheckResult")
    fun loadAccount() {
        // Only the first emitted account is used, and each call adds another on-error callback to
        // Bugsnag.
        App.accountStore
            .observeAccount()
            .firstOrError()
            .subscribeOn(SchedulerProvider.io())
            .subscribeBy(onSuccess = ::onAccountReady)
    }

    class LogBridge : LoggerRegistry.Logger2 {
        override fun log(tag: String, message: String) {
            Logger.tag(tag).debug(message)
        }

        override fun logError(error: Throwable, tag: String, message: String) {
            Logger.tag(tag).error(error, message)
        }
    }

    companion object {
        fun handleUncaughtError(e: Throwable) {
            // Every error is reported first, including those ignored below.
            Logger.report(e, "Received uncaught exception")
            // The third case catches cancellation wrapped by a missing onError. For example,
            // OnErrorNotImplementedException wrapping CancellationException is dropped, but one
            // wrapping IllegalStateException is propagated.
            when {
                e is UndeliverableException ->
                    Logger.warn(e, "Ignored: Error in unsubscribed subscriber prior to error emission")
                e is CancellationException ->
                    Logger.warn(e, "Ignored: Error in rx lifecycle terminating the subscription")
                e is OnErrorNotImplementedException && e.cause is CancellationException ->
                    Logger.warn(e.cause, "Ignored: Error in rx lifecycle terminating the subscription")
                else -> {
                    Logger.warn(e, "Propagating error to current thread")
                    Thread.currentThread().uncaughtExceptionHandler?.uncaughtException(Thread.currentThread(), e)
                }
            }
        }

        private fun onAccountReady(account: AccountManager) {
            Bugsnag.setUser(account.unsyncedRecord.trackingId, null, null)
            Bugsnag.addOnError { event -> addAccountState(account, event) }
        }

        /**
         * Fields are read from the captured account each time an event fires. Returning true keeps
         * the event, so it is still sent.
         */
        private fun addAccountState(account: AccountManager, event: Event): Boolean {
            event.addMetadata("ACCOUNT", mapOf(
                "localAccountState" to account.unsyncedRecord.localState.name,
                "accountStatus" to account.profileRecord.accountStatus.name,
                "isPaid" to account.profileRecord.accountStatus.isPaid,
                "retentionExperimentValue" to account.settingsRecord.retentionExperiment,
                "trackingId" to account.unsyncedRecord.trackingId,
                "rewriteStatus" to account.profileRecord.rewriteStatus.value
            ))
            event.addMetadata("APP", "installer", App.installerPackage)
            return true
        }

        @JvmStatic
        fun recordException(e: Throwable) {
            // Reports a handled exception without passing it to any crash handler.
            Bugsnag.notify(e)
        }
    }
}
