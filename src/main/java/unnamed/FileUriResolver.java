/*
 * Turns a file-scheme Uri into a File for import, rejecting URIs without a path and paths that
 * name a directory.
 */
package unnamed;

import android.content.ContentResolver;
import android.net.Uri;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileUriResolver extends FileFetcher {

    @Override
    public boolean canImport(@Nullable Uri uri) {
        // Matches the scheme case-insensitively, so FILE also qualifies; a null Uri or one without
        // a scheme yields false.
        return uri != null && "file".equalsIgnoreCase(uri.getScheme());
    }

    @Override
    public File fetchFile(Uri uri, ContentResolver contentResolver) throws IOException, ImportException {
        final String path = uri.getPath();

        // A null path is reported, logged and thrown as FileNotFoundException, whose message
        // carries the authority rather than the whole Uri.
        if (path == null) {
            reportInvalidUri(uri);
            final FileNotFoundException fileNotFoundException = new FileNotFoundException(
                    "Could not extract filePath from the URI " + uri.getAuthority());

            Logger2.INSTANCE.e(fileNotFoundException);
            throw fileNotFoundException;
        }

        final File file = new File(path);
        // A path that does not exist still yields a File, because isDirectory reports false for
        // it.
        if (file.isDirectory()) {
            throw new ImportException("Trying to import a directory");
        }

        return file;
    }
}
