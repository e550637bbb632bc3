/*
 * Describes a task with id, label, status and error text; start returns an Observable<Float>.
 */
package unnamed

import io.reactivex.Observable

interface UploadTask {
    val status: FileKind
    val label: String
    fun isRecoverable(t: Throwable): Boolean
    val isActive: Boolean
    val taskId: String
    val errorMessage: String?
    fun start(): Observable<Float>
}
