/*
 * Builds a plain-text report of the storage folders drawn from the primary media manifest and from
 * shared manifests, and writes it to a timestamped file under the app root. dumpToFileAsync wraps
 * dumpStorageManifest. That method blocks on the repositories and fills dumpBuilder with a header,
 * counts, summary, detail and managed-item sections, then calls writeDumpFile to save the
 * builder's text. dumpBuilder is one field reused by every run, cleared at the start and read at
 * the end, so each dump must finish before the next begins on the same instance.
 */
package unnamed

import com.galtetor.app.App
import com.galtetor.core.utilities.FileUtils
import io.reactivex.Observable
import io.reactivex.Single
import java.io.File
import java.util.concurrent.TimeUnit

class StorageDumpExporter(private val accountManifestRepository: AccountManifestLoader,
                          private val mediaManifestRepository: ManifestRepository2) {

    /**
     * Holds the dump text in progress; written by dumpStorageManifest and read by writeDumpFile.
     */
    private val dumpBuilder = StringBuilder()
    /**
     * Blocks until the primary manifest loads, then turns each folder record in it into
     * StorageFolder emissions.
     */
    private fun observeNjChanges(): Observable<StorageFolder> = mediaManifestRepository
            .getManifestAsync(ManifestId.PRIMARY)
            .blockingGet()
            .recordsObservable
            .ofType(FolderRecord::class.java)
            .flatMap { StorageFolder.observeRecord(it) }

    /**
     * Emits folders built from each shared manifest the repository reports.
     */
    private fun observeMvChanges(): Observable<StorageFolder> = mediaManifestRepository
            .observeSharedManifests()
            .flatMap { StorageFolder.observeManifest(it) }

    /**
     * Drops repeats by equality, so a folder reported by both sources appears once.
     */
    private fun observeAll(): Observable<StorageFolder> =
            observeNjChanges().mergeWith(observeMvChanges()).distinct()

    private fun dumpStorageManifest(): File {
        if (AppLog.handlerCount() > 0) {
            AppLog.verbose(null, "Starting dumping storage manifest")
        }
        // Removes text left over from an earlier run before the new header is written.
        dumpBuilder.clear()
        dumpBuilder.append(System.lineSeparator())
        dumpBuilder.append("========  Begin Storage Manifest Dump  ========\n")
        dumpBuilder.append(System.lineSeparator())

        // Log top-level account information
        dumpBuilder.append("TID: ${accountManifestRepository.manifestV2Single().blockingGet().profileRecord.id}\n")
        dumpBuilder.append("Platform: Android\n")
        dumpBuilder.append("App Version: 14.14.0\n")
        dumpBuilder.append("Build: 6930\n")
        dumpBuilder.append(System.lineSeparator())
        dumpBuilder.append("===============================================\n")

        // toList waits for both sources to complete before this returns. The list is sorted by
        // StorageFolder's natural order, and each later pass over the sequence walks that list
        // again.
        val storageFolders = observeAll()
                .toList()
                .blockingGet()
                .sorted()
                .asSequence()

        // Sums item counts, e.g. folders with 2 and 3 items give 5.
        val totalItems = storageFolders.map { it.storageItems.size }.sum()
        // Counts resources item by item, with no de-duplication, so an item in two folders adds
        // its blobs twice.
        val totalBlobs = storageFolders.map { it.storageItems }.flatMap { it.asSequence() }.map { it.storageResources.size }.sum()

        dumpBuilder.append("Storage Folders (${storageFolders.count()}), Items ($totalItems), Blobs ($totalBlobs)\n")
        dumpBuilder.append("===============================================\n")
        dumpBuilder.append(System.lineSeparator())
        dumpBuilder.append(">> Summary:\n")

        // --------- Summary --------
        dumpBuilder.append(System.lineSeparator())

        // Writes one summary line per folder, in sorted order.
        storageFolders.map { it.toDisplayString() + "\n" }.forEach(dumpBuilder::append)

        // --------- Detail --------
        dumpBuilder.append(System.lineSeparator())
        dumpBuilder.append(">> Detail:\n")

        // Writes the detail blocks in the same order as the summary.
        storageFolders.map { it.describe() + "\n" }.forEach(dumpBuilder::append)

        dumpBuilder.append("===============================================\n")

        // All managed items that have blobs
        val distinctManagedItems =
                storageFolders
                        .filter { it.isManaged }
                        .flatMap { it.storageItems.asSequence() }
                        .filter { it.storageResources.isNotEmpty() }
                        .distinct()

        // ---------- Existing Items -----------
        dumpBuilder.append("Managed Storage Items (${distinctManagedItems.count()})\n")
        dumpBuilder.append("===============================================\n")
        dumpBuilder.append(System.lineSeparator())

        // Describes each item from a managed folder that has at least one resource. Because of the
        // distinct step, an item is listed once even when several managed folders hold it.
        distinctManagedItems.map(StorageItem::describeResources).forEach(dumpBuilder::append)

        dumpBuilder.append(System.lineSeparator())
        dumpBuilder.append("========   End Storage Manifest Dump   ========\n")

        // Save to the file
        return writeDumpFile()
    }

    /**
     * The name joins the fixed version and build strings with the current time in whole seconds,
     * giving storage_dump_android_14.14.0_6930_<seconds>.txt.
     */
    private fun writeDumpFile(): File {
        val fileName = StringBuilder()
                .append("storage_dump_android_")
                .append("14.14.0")
                .append("_")
                .append("6930")
                .append("_")
                .append("${TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())}")
                .append(".txt")

        // The child path's leading slash does not make it absolute; File(parent, child) still
        // places it under App.rootDir.
        val storageDumpFile = File(App.rootDir, "/storage_manifest_dump/$fileName")

        // Creates the storage_manifest_dump folder if it is missing, so the write has somewhere to
        // go.
        FileUtils.ensureParentDir(storageDumpFile)
        // Encodes the text as UTF-8, Kotlin's default for toByteArray.
        val bytes = dumpBuilder.toString().toByteArray()
        // A failed write throws IllegalStateException naming the path, which the Single from
        // dumpToFileAsync delivers as an error.
        check(FileUtils.writeBytesQuietly(storageDumpFile, bytes)) { "Failed writing storage dump in: ${storageDumpFile.absolutePath}" }
        if (AppLog.handlerCount() > 0) {
            AppLog.verbose(null, "Written storage dump in: ${storageDumpFile.absolutePath}")
        }
        return storageDumpFile
    }

    /**
     * Work starts only on subscription and runs on the subscribing thread unless subscribeOn moves
     * it, blocking for the repository calls and the file write.
     */
    fun dumpToFileAsync(): Single<File> = Single.fromCallable { dumpStorageManifest() }
}
