package com.galtetor.core.worker

import android.content.Context
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import com.google.common.util.concurrent.ListenableFuture
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.schedulers.Schedulers

/**
 * A worker whose work ends later, from callbacks: [performWork] runs on WorkManager's background
 * executor and completes the emitter with the result when the work is done.
 */
abstract class BaseRxWorker(context: Context, workerParams: WorkerParameters) : ListenableWorker(context, workerParams) {

    abstract fun performWork(emitter: SingleEmitter<Result>)

    override fun startWork(): ListenableFuture<Result> = CallbackToFutureAdapter.getFuture { completer ->
        val subscription = Single.create<Result> { performWork(it) }
            .subscribeOn(Schedulers.from(backgroundExecutor))
            .subscribe({ completer.set(it) }, { completer.setException(it) })
        completer.addCancellationListener({ subscription.dispose() }, backgroundExecutor)
        javaClass.simpleName
    }
}
