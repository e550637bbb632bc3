package unnamed

import io.reactivex.Flowable
import io.reactivex.Single
import org.reactivestreams.Publisher

fun <T, R> Single<T>.flatMapToFlowable(block: (T) -> Publisher<out R>): Flowable<R> {
    // Each item from toFlowable() is flat-mapped into the Publisher that block returns.
    val flowable = this.toFlowable()
            .flatMap {
                block(it)
            }
    return flowable
}
