package unnamed

import com.trello.rxlifecycle2.LifecycleTransformer

/** Something with a lifecycle that streams bind to: bind() ends a stream when the current phase ends. */
interface LifecycleBinder<E> {
    fun <T> bind(): LifecycleTransformer<T>
}
