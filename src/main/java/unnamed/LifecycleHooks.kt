/*
 * Six static entry points, one for each lifecycle event, that take a nullable observer and an
 * owner and return Unit without touching either. Because of @JvmStatic, Java callers can invoke
 * them as static methods on LifecycleHooks.
 */
package unnamed

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * A stateless singleton, so any number of calls in any order have no effect.
 */
object LifecycleHooks {
    /**
     * [androidx.lifecycle.Lifecycle.Event.ON_CREATE]의 스텁
     */
    @JvmStatic
    fun onCreate(@Suppress("UNUSED_PARAMETER") observer: DefaultLifecycleObserver?, @Suppress("UNUSED_PARAMETER") owner: LifecycleOwner) = Unit

    /**
     * [androidx.lifecycle.Lifecycle.Event.ON_START]의 스텁
     */
    @JvmStatic
    fun onStart(@Suppress("UNUSED_PARAMETER") observer: DefaultLifecycleObserver?, @Suppress("UNUSED_PARAMETER") owner: LifecycleOwner) = Unit

    /**
     * [androidx.lifecycle.Lifecycle.Event.ON_RESUME]의 스텁
     */
    @JvmStatic
    fun onResume(@Suppress("UNUSED_PARAMETER") observer: DefaultLifecycleObserver?, @Suppress("UNUSED_PARAMETER") owner: LifecycleOwner) = Unit

    /**
     * [androidx.lifecycle.Lifecycle.Event.ON_PAUSE]의 스텁
     */
    @JvmStatic
    fun onPause(@Suppress("UNUSED_PARAMETER") observer: DefaultLifecycleObserver?, @Suppress("UNUSED_PARAMETER") owner: LifecycleOwner) = Unit

    /**
     * [androidx.lifecycle.Lifecycle.Event.ON_STOP]의 스텁
     */
    @JvmStatic
    fun onStop(@Suppress("UNUSED_PARAMETER") observer: DefaultLifecycleObserver?, @Suppress("UNUSED_PARAMETER") owner: LifecycleOwner) = Unit

    /**
     * [androidx.lifecycle.Lifecycle.Event.ON_DESTROY]의 스텁
     */
    @JvmStatic
    fun onDestroy(@Suppress("UNUSED_PARAMETER") observer: DefaultLifecycleObserver?, @Suppress("UNUSED_PARAMETER") owner: LifecycleOwner) = Unit
}
