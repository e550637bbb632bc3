/*
 * Checks whether every download task already has its original variant ready, either immediately or
 * deferred in a Single. It also folds the tasks' final original-variant progress into a running
 * integer total.
 */
package unnamed

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.rxkotlin.toObservable
import kotlin.math.ceil

object OriginalItemsCheck {
    @JvmStatic
    fun allOriginal(items: Iterable<DownloadTask>): Single<Boolean> {

        return Single.fromCallable { allOriginalNow(items) } // 检查是否都是原图
    }

    infix fun allOriginalNow(items: Iterable<DownloadTask>): Boolean {

        return items.all { it.isReady(MediaVariant.ORIGINAL)  }
    }

    // 监听原图进度，加到一起
    @JvmStatic
    fun observeRunningSum(items: Iterable<DownloadTask>): Observable<Int> {
        // The stream emits 0 first. Then, as each task's progress completes, it adds that task's
        // last value, rounded up. For example, values 0.4 and then 0.5 give 0, 1, 2.
        return items.toObservable()
            .flatMapSingle { it.toOriginalSingle() } // 监听进度
            .scan(0) { sum, target -> ceil(sum + target).toInt() } // 累加进度并向上取整
    }

    // 原图进度, 默认值为1
    private fun DownloadTask.toOriginalSingle(): Single<Float> {

        // last(1.0f) emits only when the progress stream completes, and substitutes 1.0 if the
        // stream completes empty.
        return observeProgress(MediaVariant.ORIGINAL) // 监听原图的进度
            .last(1.0f)
    }
}
