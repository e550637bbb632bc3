package unnamed

import io.reactivex.Observable
import io.reactivex.Single

/** Whether every item's original file is already on the device. */
fun Collection<DownloadTask>.allFilesAvailable(): Single<Boolean> =
    Observable.fromIterable(this)
        .flatMapSingle { it.isAvailableAsync(FileKind.ORIGINAL) }
        .all { it }

/** Downloads the missing originals one after another, emitting how many are done. */
fun Collection<DownloadTask>.fetchFiles(): Observable<Int> =
    Observable.fromIterable(this)
        .concatMapSingle { media -> media.observeProgress(FileKind.ORIGINAL).ignoreElements().toSingleDefault(media) }
        .scan(0) { done, _ -> done + 1 }
        .skip(1)
