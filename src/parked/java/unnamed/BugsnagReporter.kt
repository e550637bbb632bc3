/*
 * Builds Bugsnag client state from an AppConfig and a BugsnagSetup2. It holds metadata, callbacks,
 * a client given the initial context when there is one, breadcrumb state capped at the configured
 * maximum, a session tracker, and a snapshot of the user store. Properties initialize in
 * declaration order during construction.
 */
package unnamed

import com.bugsnag.android.BreadcrumbState
import com.bugsnag.android.G
import com.bugsnag.android.H
import com.bugsnag.android.e
import com.bugsnag.android.f
import com.bugsnag.android.y

class BugsnagReporter(cfg: AppConfig, configuration: BugsnagSetup2) {
    val metadata = e()
    val config = configuration.impl.callbacks
    /**
     * initialContext() is called twice, once for the null check and once to apply it.
     */
    val client = f().also { client ->
        if (configuration.initialContext() != null) {
            client.e(configuration.initialContext())
        }
    }
    val breadcrumbState: BreadcrumbState = BreadcrumbState(cfg.maxBreadcrumbs(), config, cfg.logger())
    /**
     * Runs during construction, because createSessionTracker is called from this property
     * initializer.
     */
    val sessionTracker: H = createSessionTracker(configuration)
    /**
     * The user snapshot is taken once, when the reporter is constructed.
     */
    val user: y = configuration.impl.userStore.snapshot()

    fun createSessionTracker(configuration: BugsnagSetup2): H {
        val sessionState: G = configuration.impl.sessionSetup.currentState()
        return configuration.impl.sessionSetup.createTracker(sessionState.e())
    }
}
