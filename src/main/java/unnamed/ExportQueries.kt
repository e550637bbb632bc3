package unnamed

import java.io.File

/** The import tasks for the files a legacy app folder kept before the app had manifests. */
object ExportQueries {
    fun itemsFor(manifestId: String, legacyAppDirectory: File?): List<BaseTask> =
        legacyAppDirectory?.takeIf { it.isDirectory }
            ?.walkTopDown()
            ?.filter { it.isFile && it.extension.equals("ksd", ignoreCase = true) }
            ?.map { ImportPreManifestKsdFileTask(manifestId, it) }
            ?.toList()
            ?: emptyList()
}
