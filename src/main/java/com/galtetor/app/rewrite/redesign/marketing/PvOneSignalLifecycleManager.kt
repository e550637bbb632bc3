/*
 * Forwards each lifecycle event of one AppCompatActivity to an
 * Application.ActivityLifecycleCallbacks, as though the application had reported that activity.
 * Nothing is forwarded until register is called. On ON_DESTROY, or on an explicit tearDown, the
 * manager detaches from the lifecycle and runs the optional destroy callback.
 */
package com.galtetor.app.rewrite.redesign.marketing

import android.app.Application
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class PvOneSignalLifecycleManager(
    private val callbacks: Application.ActivityLifecycleCallbacks,
    private val activity: AppCompatActivity,
) : LifecycleEventObserver {

    /**
     * Runs after forwarding ends, from either ON_DESTROY or tearDown; while null, nothing extra
     * runs.
     */
    private var onDestroyCallback: (() -> Unit)? = null

    fun register() {
        activity.lifecycle.addObserver(this)
    }

    fun setOnDestroyCallback(callback: (() -> Unit)?) {
        onDestroyCallback = callback
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_CREATE -> {
                // The saved-state bundle is always passed as null, so the callbacks never see
                // restored state.
                callbacks.onActivityCreated(activity, null)
            }
            Lifecycle.Event.ON_START -> {
                callbacks.onActivityStarted(activity)
            }
            Lifecycle.Event.ON_RESUME -> {
                callbacks.onActivityResumed(activity)
            }
            Lifecycle.Event.ON_PAUSE -> {
                callbacks.onActivityPaused(activity)
            }
            Lifecycle.Event.ON_STOP -> {
                callbacks.onActivityStopped(activity)
            }
            Lifecycle.Event.ON_DESTROY -> {
                callbacks.onActivityDestroyed(activity)
                // Detaching here stops any later events from reaching the callbacks after
                // destruction has been reported.
                activity.lifecycle.removeObserver(this)
                onDestroyCallback?.invoke()
            }
            else -> {
                // no-op
            }
        }
    }

    /**
     * Detaches early and reports pause, stop and destroy in that order, whatever state the
     * activity is in. It does not check whether ON_DESTROY already ran, so calling it after that
     * reports destruction, and runs the callback, a second time.
     */
    fun tearDown() {
        activity.lifecycle.removeObserver(this)
        callbacks.onActivityPaused(activity)
        callbacks.onActivityStopped(activity)
        callbacks.onActivityDestroyed(activity)
        onDestroyCallback?.invoke()
    }

}
