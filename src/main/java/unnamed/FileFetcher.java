package unnamed;

import android.content.ContentResolver;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.galtetor.app.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import kotlin.TuplesKt;

/**
 * Turns a shared uri into a local file that the import can read. The first fetcher of
 * ImportUriTask.IMPORTERS that can import a uri fetches it.
 */
public abstract class FileFetcher {

    public abstract boolean canImport(@Nullable Uri uri);

    public abstract File fetchFile(Uri uri, ContentResolver resolver) throws IOException, ImportException;

    /** Copies all of in into file, replacing what it held. */
    public void copyStream(InputStream in, File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            StreamCloser.copy(in, out);
        }
    }

    public void reportInvalidUri(Uri uri) {
        App.getAppConfig().trackEvent(AnalyticsEvents.sysShareImportException,
                TuplesKt.to("reason", "invalid uri"), TuplesKt.to("uri", String.valueOf(uri)));
    }

    public void onSecurityException(Uri uri) {
        App.getAppConfig().trackEvent(AnalyticsEvents.sysShareImportException,
                TuplesKt.to("reason", "security exception"), TuplesKt.to("uri", String.valueOf(uri)));
    }

    /** The uri can't be imported (no name, no type, a directory, no permission). */
    public static class ImportException extends Exception {
        public ImportException(String message) {
            super(message);
        }

        public ImportException(Throwable cause) {
            super(cause);
        }
    }
}
