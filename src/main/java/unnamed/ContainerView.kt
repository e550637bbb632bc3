/*
 * Inflates a container layout, builds a LockScreenView2 from App-wide objects, and wires two
 * listeners onto the container. A long press on the gesture target swaps the container's children
 * for the presenter's root layout. A click on the back button forwards to the stored listener.
 * setBackListener stores one ResultListener both here and as the presenter's callback, so back
 * clicks and presenter results reach the same object; until it is called, back clicks do nothing.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.galtetor.app.App

/**
 * Container that shows the lock screen view after a long press and forwards back presses.
 */
class ContainerView(
    context: Context,
    theme: LockScreenTheme = App.accountStore.themePreferences.getTheme()
) {

    /**
     * Inflated with no parent and not attached, so the caller must place it through view.
     */
    private val container: ViewGroup
    private var backListener: BaseLockScreenView.ResultListener? = null

    val presenter: LockScreenView2

    val view: ViewGroup
        get() = container

    init {
        container = LayoutInflater.from(context).inflate(LayoutIds.container_view, null, false) as ViewGroup
        // The presenter is built with the inflated view's context rather than the constructor
        // argument.
        val c = container.context
        presenter = LockScreenView2(
            c,
            theme = theme,
            commonLogin = App.apiClient,
            analytics = App.analytics,
            checkFakePin = App.eventLogger.isFakePin,
            logo = StyleIds.lock_screen_icon,
            passwordStorage = App.pinPreferences,
            accountPinActions = AccountPinActions(
                App.accountStore.accountManifests.manifestV2.createAccountAuth(),
                App.httpClient,
                App.instance,
                DebugFlags.isDebug()
            ),
            lockScreenSettings = App.eventLogger,
            buildConfigApplicationId = "com.getkeepsafe.morpheus",
            clientHandlesInputVerification = false,
            isDebug = DebugFlags.isDebug(),
        )

        // Both listeners exist from construction, so a long press before setBackListener still
        // swaps in the lock screen.
        ContainerViews.gestureTarget(container)
            .setOnLongClickListener { onContainerLongClick(it) }
        ContainerViews.backButton(container).setOnClickListener { onBackClicked(it) }
    }

    private fun onContainerLongClick(v: View): Boolean {
        // Clearing children also detaches rootLayout left from an earlier long press, so adding it
        // again does not fail for already having a parent.
        container.removeAllViews()
        container.addView(presenter.rootLayout)
        // Returning true consumes the long press so no click follows it.
        return true
    }

    private fun onBackClicked(v: View) {
        backListener?.onBackPressed()
    }

    fun setBackListener(backListener: BaseLockScreenView.ResultListener) {
        this.backListener = backListener
        presenter.callback = backListener
    }
}
