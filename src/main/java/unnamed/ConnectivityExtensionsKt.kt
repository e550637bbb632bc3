/*
 * Adds network guarding to a Completable. When offline, it fails at once with
 * PvNoInternetConnectionException. Otherwise subscribeBothOn pairs it with a stream that errors
 * when the online state turns false.
 */
package unnamed

import com.galtetor.app.rewrite.redesign.util.PvNoInternetConnectionException
import io.reactivex.Completable
import io.reactivex.Observable

public fun Completable.completeWhenConnected(
    connectivity: ConnectivityObserver
): Completable =
    if(!connectivity.isConnected())
        /**
         * The connectivity check runs when the operator is called, not when the result is
         * subscribed.
         */
        Completable.error(PvNoInternetConnectionException())
    else
        subscribeBothOn(connectivity.observeOnlineState().flatMap { isConnected ->
            if (isConnected) Observable.just(true) else Observable.error<Boolean>(
                PvNoInternetConnectionException()
            )
        }.ignoreElements(), SchedulerProvider.background()
)
