/*
 * Exports the original-resolution file of one album record from a storage manifest into shared
 * media, then optionally removes that record and the records it references. The record id and
 * delete flag are also kept as strings in the task's param map under "record" and
 * "deleteOnComplete", so a task rebuilt from that map by the first constructor carries the same
 * values. execute blocks on the manifest and on file generation, reports success through
 * complete(true), and maps failures to complete(false). FileIO and IOException failures are marked
 * retryable; disk-space and all other failures are not.
 */
package unnamed;

import android.media.MediaScannerConnection;

import com.galtetor.app.App;
import com.galtetor.core.io.FileIO;
import com.galtetor.core.utilities.FileUtils;

import io.reactivex.Single;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import kotlin.Unit;

public class ExportFileTask extends BaseTask {
    public final String recordId;
    public final boolean deleteOnComplete;

    public ExportFileTask(Map<Long, Object> actions) {
        super(actions);
        String recordId     = (String) getParams().get("record");
        String deleteString = (String) getParams().get("deleteOnComplete");
        this.recordId = recordId;
        // parseBoolean yields false for null or any text but "true" (case ignored), so a missing
        // param means the record is kept.
        this.deleteOnComplete = Boolean.parseBoolean(deleteString);
    }

    public ExportFileTask(String taskId, String recordId, boolean deleteOnComplete) {
        super(taskId);
        this.recordId = recordId;
        this.deleteOnComplete = deleteOnComplete;
        // Both values go into the params as strings so the map-based constructor can read them
        // back.
        getParams().put("record", recordId);
        getParams().put("deleteOnComplete", String.valueOf(deleteOnComplete));
    }

    @Override
    public String getTaskName() {
        return "ExportStorageFileTask";
    }

    public String getRecordId() {
        return recordId;
    }

    @Override
    public void execute() {
        Single<? extends StorageManifest> manifestSingle = this.manifestSingle;
        // This throw is outside the try, so it reaches the caller instead of becoming
        // complete(false).
        if (manifestSingle == null) {
            throw new IllegalArgumentException("No manifest, cannot export file");
        }
        try {
            // Blocks the calling thread until the manifest is available.
            StorageManifest manifest      = manifestSingle.blockingGet();
            // A record of another type throws ClassCastException here, which the last catch turns
            // into a non-retryable failure.
            AlbumRecord     albumRecord = (AlbumRecord) manifest.getRecord(recordId);
            if (albumRecord == null) {
                // Thrown inside the try, so the generic handler marks the task failed and not
                // retryable.
                throw new IllegalArgumentException("No record, cannot export file");
            }
            if (!albumRecord.getFirstBlobInfo().isReady(FileKind.ORIGINAL)) {
                throw new IllegalArgumentException("Full res file not present, cannot export file");
            }

            // blockingFirst waits for the first emission of the original before exporting it.
            albumRecord.getFirstBlobInfo().generate(FileKind.ORIGINAL).blockingFirst();

            File exportedFile = FileUtils.exportMedia(albumRecord.getFirstBlobInfo());
            // Success is reported as soon as the file is exported, before any deletion or media
            // scan.
            complete(true);

            if (deleteOnComplete) {
                Logger2.INSTANCE.d("Export successful, deleting record: %s", albumRecord);
                // Remove the exported record together with the records it references
                manifest.runInUpdate(10022, () -> {
                    // Referenced records are removed before the album record itself; ids with no
                    // record in the manifest are skipped.
                    for (String blobId : albumRecord.getBlobRecordIds()) {
                        FieldRecord fieldRecord = manifest.getRecord(blobId);
                        if (fieldRecord != null) {
                            manifest.removeRecord(fieldRecord, true, null);
                        }
                    }
                    manifest.removeRecord(albumRecord, true, null);
                    return Unit.INSTANCE;
                });
            }

            // Asks the Android media scanner to index the exported path so it shows up in media
            // queries.
            MediaScannerConnection.scanFile(App.instance, new String[] {exportedFile.getAbsolutePath()}, null, null);
        } catch (FileIO.ErrnoException e) {
            Logger2.INSTANCE.i(e, "FileIO Exception, ");
            setRetryable(true);
            complete(false);
        } catch (IOException e) {
            Logger2.INSTANCE.i(e, "IOException");
            setRetryable(true);
            complete(false);
        } catch (FileUtils.InsufficientDiskSpaceException e) {
            Logger2.INSTANCE.i(e, "InsufficientDiskSpaceException");
            setRetryable(false);
            complete(false);
        } catch (Exception e) {
            Logger2.INSTANCE.i(e, "Failed to export item");
            setRetryable(false);
            complete(false);
        }
    }
}
