package unnamed

import io.reactivex.Flowable
import io.reactivex.Single

fun <T, R> Single<T>.flatMapToFlowable(block: (T) -> FlowableResult<out R>): Flowable<R> {
    // Each item from toFlowable() is flat-mapped into the FlowableResult that block returns.
    val flowable = this.toFlowable()
            .flatMap {
                block(it)
            }
    return flowable
}
