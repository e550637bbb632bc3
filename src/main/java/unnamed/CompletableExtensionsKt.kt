package unnamed

import io.reactivex.Completable
import io.reactivex.Scheduler
import io.reactivex.rxkotlin.subscribeBy

// Runs both completables on the scheduler; completes with this one and fails if either fails.
fun Completable.subscribeBothOn(other: Completable, scheduler: Scheduler): Completable =
    Completable.create { emitter ->
        emitter.setDisposable(
            CombinedDisposable(
                this@subscribeBothOn.subscribeOn(scheduler).subscribeBy(onError = {
                    emitter.onError(it)
                }, onComplete = {
                    emitter.onComplete()
                }),
                other.subscribeOn(scheduler).subscribeBy(onError = {
                    emitter.onError(it)
                }),
                emitter
            )
        )
    }
