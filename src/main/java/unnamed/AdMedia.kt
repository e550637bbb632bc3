/*
 * Builds an anonymous DownloadTask for ad slots whose members return fixed values. It reports
 * itself as paused and complete, has no files, progress, segments or size, and ignores pause,
 * resume, priority and clear calls. Only getTag varies: it carries the index so slots can be told
 * apart, while name, id, hash, path and MIME type are all the literal "ad". isAdMedia separates
 * such tasks from others by checking that both name and hash are "ad".
 */
package unnamed

import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import java.io.File

fun createAdMedia(index: Int) =
    object: DownloadTask {
        override fun isPaused(): Boolean {
            return true
        }

        override fun pause() {
            // do nothing
        }

        override fun resume() {
            // do nothing
        }

        override fun isComplete(): Boolean {
            return true
        }

        override fun getHash(): String {
            return "ad"
        }

        fun getVersion(): Int {
            return 1
        }

        override fun getName(): String {
            return "ad"
        }

        override fun getId(): String {
            return "ad"
        }

        override fun getState(): Int {
            return 0
        }

        override fun getTag(): String {
            // The index makes tags differ per slot: createAdMedia(3) tags as "ad3", while every
            // other identifier is the same for all instances.
            return "ad$index"
        }

        override fun getMimeType(): String {
            return "ad"
        }

        override fun getPriority(): Int {
            return 1
        }

        override fun setPriority(priority: Int) {
            // do nothing
        }

        override fun getCreatedAt(): Long {
            return 0
        }

        override fun getSize(): Long {
            return 0
        }

        override fun clear() {
            // do nothing
        }

        override fun isAvailableAsync(type: FileKind): Single<Boolean> {
            return Single.just(false)
        }

        override fun isReady(type: FileKind): Boolean {
            return false
        }

        override fun observeFiles(type: FileKind): Observable<File> {
            return Observable.empty()
        }

        override fun getFileFor(type: FileKind): Nothing? {
            return null
        }

        override fun isCancelled(): Boolean {
            return false
        }

        override fun getLastModified(): Long {
            return 0
        }

        override fun getDownloaded(): Long {
            return 0
        }

        override fun isEmpty(): Boolean {
            return false
        }

        override fun getOutcome(): BehaviorRelay<FileSyncManager.UploadState> {
            // A new relay starting at NONE is built on each call, so a value pushed to one
            // returned relay is not seen by later callers.
            return BehaviorRelay.createDefault(FileSyncManager.UploadState.NONE)
        }

        override fun observeProgress(type: FileKind): Flowable<Float> {
            return Flowable.empty()
        }

        override fun getSegments(): List<CommentModel> {
            return emptyList()
        }

        override fun getPath(): String {
            return "ad"
        }

        override fun getHeight(): Int {
            return 0
        }

        // Ranks equal to every other task, so a stable sort leaves it where it already was among
        // its neighbours.
        override fun compareTo(other: DownloadTask): Int {
            return 0
        }

        override fun hasError(): Boolean {
            return false
        }

        override fun getErrorMessage(): String {
            return "ad"
        }

        override fun getRetryCount(): Int {
            return 0
        }
    }

/**
 * Both name and hash must be "ad". The tag is not checked, so a task from any index matches.
 */
fun isAdMedia(media: DownloadTask): Boolean = "ad" == media.name && "ad" == media.hash
