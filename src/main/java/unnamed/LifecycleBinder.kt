package unnamed

import com.trello.rxlifecycle2.LifecycleTransformer
import com.trello.rxlifecycle2.RxLifecycle
import io.reactivex.Observable
import io.reactivex.functions.Function

/** Something with a lifecycle that streams bind to: bind() ends a stream when the current phase ends. */
interface LifecycleBinder<E> {
    fun <T> bind(): LifecycleObservable<T>
}

/** Ends a stream with a lifecycle: RxLifecycle's transformer under the name its callers use. */
typealias LifecycleObservable<T> = LifecycleTransformer<T>

/** Binds streams to a lifecycle's events (RxLifecycle). */
object LifecycleBindings {
    /** The stream ends at the event that [correspondingEvents] maps the latest event to. */
    @JvmStatic
    fun <T, E> bind(lifecycle: Observable<E>, correspondingEvents: Function<E, E>): LifecycleObservable<T> =
        RxLifecycle.bind(lifecycle, correspondingEvents)
}
