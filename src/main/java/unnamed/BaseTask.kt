package unnamed

import com.galtetor.app.App
import io.reactivex.Single

/**
 * A task of the import/export queue. Its parameters (string keys) are what the queue stores to
 * rebuild it; [KEY_MANIFEST_ID] names the manifest it works on, which the queue loads into
 * [manifestSingle] before it runs.
 */
abstract class BaseTask {

    val params: MutableMap<String, Any?> = HashMap()

    @JvmField var manifestSingle: Single<out StorageManifest>? = null

    private var status = TaskStatus.PENDING

    /** Whether a failed run goes back into the queue. */
    var isRetryable = false

    constructor(manifestId: String) {
        params[KEY_MANIFEST_ID] = manifestId
        // A task run inside another (ImportUriTask's import) works on the manifest it names.
        manifestSingle = App.session.mediaManifests().getManifestById(manifestId)
    }

    /** Rebuilds a task from the map the queue stored (string keys are its parameters). */
    constructor(params: Map<*, *>) {
        params.forEach { (key, value) -> if (key is String) this.params[key] = value }
    }

    abstract fun getTaskName(): String

    fun getData() = params
    fun getProperties() = params
    fun metadata() = params

    val manifestId: String? get() = params[KEY_MANIFEST_ID] as String?
    val manifestSource get() = manifestSingle
    val holder get() = manifestSingle
    val manifest get() = manifestSingle

    fun getStatus() = status

    fun complete(success: Boolean) {
        status = if (success) TaskStatus.COMPLETE else TaskStatus.FAILED
    }
    fun setSuccessful(success: Boolean) = complete(success)
    fun finish(success: Boolean) = complete(success)

    fun setShouldRetry(retry: Boolean) {
        isRetryable = retry
    }
    fun shouldRetry() = isRetryable

    fun getDescription() = "${getTaskName()} $params"

    /**
     * Runs the task on [manifest], or on the manifest it names when null. A task that sets no
     * outcome counts as complete.
     */
    fun execute(manifest: Single<out StorageManifest>?, listener: Any?) {
        manifestSingle = manifest ?: manifestId?.let { App.session.mediaManifests().getManifestById(it) }
        status = TaskStatus.RUNNING
        execute()
        if (status == TaskStatus.RUNNING) status = TaskStatus.COMPLETE
    }

    open fun execute() = run()

    open fun run() {
    }

    /** What the queue stores: the parameters and, under 100, the task's name. */
    fun toMap(): Map<Any, Any?> = HashMap<Any, Any?>(params).apply { put(100L, getTaskName()) }

    companion object {
        const val KEY_MANIFEST_ID = "KEY_MANIFEST_ID"
    }
}
