package unnamed

import com.galtetor.app.App
import java.io.File
import java.io.IOException

/**
 * Migration import of one encrypted file (.ksd) the app stored before it kept a manifest: the
 * file is decrypted with the app key into the import directory and imported into [folder] as
 * [ImportStorageFileTask] imports a plain file. The encrypted source stays where it is.
 */
class ImportPreManifestKsdFileTask : BaseTask {

    private val folder: String?
    private val path: String?
    private val name: String?

    @JvmOverloads
    constructor(manifestId: String, folderId: String, file: File, originalName: String? = null) : super(manifestId) {
        folder = folderId
        path = file.absolutePath
        name = originalName
        // These keys must match the ones read back in the map constructor.
        metadata()["folder"] = folderId
        metadata()["path"] = file.absolutePath
        originalName?.let { metadata()["name"] = it }
    }

    /** Rebuilds the task from the queue's stored map (see the keys above). */
    constructor(data: Map<Long, Any?>) : super(data) {
        folder = metadata()["folder"] as String?
        path = metadata()["path"] as String?
        name = metadata()["name"] as String?
    }

    override fun getTaskName() = "ImportPreManifestKsdFileTask"

    override fun run() {
        val source = path?.let(::File)
        val manifestId = manifestId
        if (folder == null || manifestId == null || source == null || !source.isFile) {
            Logger.ErrorLogger.warn("Cannot import pre-manifest file (folder=$folder, file=$source)")
            complete(false)
            return
        }
        // The decrypted copy keeps the original name's extension, so the import finds its type.
        val plainName = name ?: source.name.removeSuffix(".ksd")
        val plain = File(App.accountStore.getImportDirectory(), "ks-ksd-" + System.currentTimeMillis() + "-" + File(plainName).name)
        try {
            StreamFactory.openEncryptedInput(source, App.key).use { input ->
                plain.outputStream().use { output -> input.copyTo(output) }
            }
            val import = ImportStorageFileTask(manifestId, folder, plain, true)
            import.execute(manifestSingle, null)
            import.getProperties()["is-video"]?.let { getProperties()["is-video"] = it }
            complete(import.getStatus() == TaskStatus.COMPLETE)
        } catch (e: IOException) {
            Logger.ErrorLogger.error(e, "Unable to decrypt pre-manifest file")
            complete(false)
        } finally {
            plain.delete()
        }
    }
}
