/*
 * A background task that imports the content behind a URI into a folder. Both constructors leave
 * the folder id and URI in the task data map, so a task can be rebuilt from persisted data. run()
 * checks its inputs and records an analytics event. It then hands the URI to the first fetcher in
 * IMPORTERS whose canImport accepts it. The fetched file is imported by a nested
 * ImportStorageFileTask run on the same thread, and its status, retry flag, video flag and source
 * label are copied back. Most failure paths go through markFailed, which also turns off retry.
 */
package unnamed;

import android.content.ContentResolver;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.galtetor.app.App;
import com.google.common.base.Preconditions;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kotlin.TuplesKt;

public class ImportUriTask extends BaseTask {
  /**
   * A list of importers to look through. The first one to claim it can handle the import request
   * will perform the import.
   */
  public static final List<FileFetcher> IMPORTERS = Arrays.asList(new UriFileFetcher(),
      new GooglePhotosUriImporter(), new ContentUriImporter(), new FileUriResolver());

  /**
   * Set from the nested import task's source label only after a fetcher has produced a file;
   * otherwise it stays null.
   */
  @Nullable public String outputPath;

  public final String folderId;
  public final Uri uri;

  public ImportUriTask(String id, String folderId, Uri uri) {
    super(id);
    this.folderId = Preconditions.checkNotNull(folderId);
    this.uri = Preconditions.checkNotNull(uri);

    // The map-based constructor reads these same keys, so the key strings must match in both
    // places.
    getData().put("folder-id", folderId);
    getData().put("uri", uri.toString());
  }

  public ImportUriTask(Map<Long, Object> data) {
    super(data);
    // Values are cast to String, so persisted data must hold strings under these keys.
    folderId = (String) getData().get("folder-id");
    uri = Uri.parse((String) getData().get("uri"));
  }

  @Override public String getTaskName() {
    return "ImportUriTask";
  }

  @Override public void run() {
    // manifestSingle comes from BaseTask; without it there is no manifest id to import into.
    if (manifestSingle == null) {
      Logger2.INSTANCE.w("No manifest, cannot import uri");
      markFailed();
      return;
    }

    // The map-based constructor checks nothing, so these guards cover tasks rebuilt from data.
    if (folderId == null) {
      Logger2.INSTANCE.w("No folder, cannot import uri");
      markFailed();
      return;
    }

    if (uri == null) {
      Logger2.INSTANCE.w("No uri to import");
      markFailed();
      return;
    }

    String uriScheme = uri.getScheme();
    AnalyticsDispatcher analytics = App.getAppConfig();
    // A URI with no scheme is reported as invalid, and the task fails without trying any fetcher.
    if (uriScheme == null) {
      analytics.trackEvent(AnalyticsEvents.sysShareImportException,
          TuplesKt.to("reason", "invalid uri"),
          TuplesKt.to("uri", uri.toString()));
      markFailed();
      return;
    } else {
      analytics.trackEvent(AnalyticsEvents.shareImport,
          TuplesKt.to("authority", uri.getAuthority()));
    }

    ContentResolver resolver = App.instance.getContentResolver();
    // The list is scanned front to back, and only the first fetcher that accepts the URI is used.
    for (FileFetcher importer : IMPORTERS) {
      if (importer.canImport(uri)) {
        Logger2.INSTANCE.d("Found uri importer for %s", uri.toString());
        try {
          File file = importer.fetchFile(uri, resolver);

          // blockingGet blocks this thread until the manifest is emitted.
          StorageManifest manifest = this.manifestSingle.blockingGet();
          ImportStorageFileTask importTask =
              new ImportStorageFileTask(manifest.getManifestId(), folderId, file, true, uri);

          // Runs the import inline, so the results read below are final.
          importTask.run();

          // A missing flag parses as false; only "true", in any case, marks this task as video.
          boolean isVideo = Boolean.parseBoolean((String) importTask.getData().get("is-video"));
          if (isVideo) {
            getData().put("is-video", "true");
          }

          outputPath = importTask.getSourceLabel();
          setRetryable(importTask.isRetryable());
          setSuccessful(importTask.getStatus() == TaskStatus.COMPLETE);
        } catch (IOException e) {
          // An I/O error leaves the retryable flag as it was, while the ImportException path also
          // turns off retry.
          Logger2.INSTANCE.e(e, "Importer failed! ");
          setSuccessful(false);
        } catch (FileFetcher.ImportException e) {
          Logger2.INSTANCE.i(e, "Importer could not import");
          markFailed();
        }
        // Returns after the first matching fetcher whether or not it succeeded; later fetchers are
        // never tried.
        return;
      }
    }

    // Reached only when no fetcher accepted the URI.
    analytics.trackEvent(AnalyticsEvents.sysShareImportException,
        TuplesKt.to("reason", "no importers for " + uri.getAuthority()));
    Logger2.INSTANCE.d("No uri importers found for %s", uri.toString());
    markFailed();
  }

  /**
   * Fails the task and turns off retry; a fetcher's I/O error instead only sets the task
   * unsuccessful.
   */
  public final void markFailed() {
    setRetryable(false);
    setSuccessful(false);
  }

  @Nullable public String getOutputPath() {
    return outputPath;
  }

  public Uri getUri() {
    return uri;
  }
}
