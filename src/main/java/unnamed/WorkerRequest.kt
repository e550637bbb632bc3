/*
 * Holds a worker class with its input data, constraints and tags, built through a fluent Builder.
 * It turns the class into an instance by matching the class name against three known worker types.
 */
package unnamed

import android.content.Context
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType

class WorkerRequest<T : WorkerBase>(
    val workerClass: Class<T>,
    val inputData: Data,
    val constraints: Constraints,
    val tags: Array<String>
) {

  fun createWorker(context: Context, callbacks: WorkStatus): WorkerBase {
    // Matches on class names rather than using reflection. Any worker class not listed here fails
    // with IllegalStateException when the worker is created, not when the request is built.
    return when (workerClass.getName()) {
      RewriteDataWorker::class.java.getName() -> RewriteDataWorker(context, callbacks)
      MipmapDownloadWorker::class.java.getName() -> MipmapDownloadWorker(context, callbacks)
      RewriteMigrationWorker::class.java.getName() -> RewriteMigrationWorker(context, callbacks)
      else -> error("No such worker: ${workerClass.getName()}")
    }
  }

  class Builder<T : WorkerBase>(private val workerClass: Class<T>) {

    /**
     * These defaults apply when a setter is never called: empty data, no constraints and no tags.
     */
    private var inputData = Data.EMPTY
    private var constraints = Constraints.NONE
    private val tags: MutableList<String> = mutableListOf()

    fun setInputData(inputData: Data): Builder<T> {
      this.inputData = inputData
      return this
    }

    fun setConstraints(constraints: Constraints): Builder<T> {
      this.constraints = constraints
      return this
    }

    fun addTags(vararg tags: String): Builder<T> {
      // Tags accumulate across calls, duplicates included, and are copied to an array only in
      // build().
      tags.iterator().forEach { this.tags.add(it) }
      return this
    }

    fun build(): WorkerRequest<T> {
      return WorkerRequest(workerClass, inputData, constraints, tags.toTypedArray())
    }
  }
}

/**
 * A request for one of the in-process migration workers: the test-only flag as input data, a
 * connected network as constraint, and the given tags.
 */
fun <T : WorkerBase> createWorkRequest(clazz: Class<T>, isTesting: Boolean = false, tags: Array<String>): WorkerRequest<T> =
    WorkerRequest.Builder(clazz)
        .setInputData(Data.Builder().putBoolean("REWRITE_MIGRATION_WORKER_TEST_ONLY", isTesting).build())
        .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
        .addTags(*tags)
        .build()
