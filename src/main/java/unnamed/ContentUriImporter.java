/*
 * Copies the data behind a provider URI into a file in the app's cache directory and returns that
 * file. canImport accepts only URIs that have an authority and whose scheme is not "file".
 * fetchFile queries the provider for a display name, falls back to a timestamped name built from
 * the MIME type's extension, then streams the content into the file through the inherited
 * copyStream. A security or state failure during the query becomes an ImportException. A null or
 * empty cursor is reported and becomes an IOException.
 */
package unnamed;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import androidx.annotation.Nullable;

import com.galtetor.app.App;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ContentUriImporter extends FileFetcher {
  /**
   * The columns are tried in this order and the first one the cursor has is used.
   */
  public static final String[] DISPLAY_NAME_COLUMNS = new String[]{
      OpenableColumns.DISPLAY_NAME,
      "name",
      "_name",
      "display_name",
      "filename",
  };

  @Override
  public boolean canImport(@Nullable Uri uri) {
    if (uri == null) {
      return false;
    }

    // Look for a registered content uri.
    boolean hasContentScheme = uri.getAuthority() != null;
    boolean hasFileScheme = "file".equalsIgnoreCase(uri.getScheme());

    return hasContentScheme && !hasFileScheme;
  }

  @Override
  public File fetchFile(Uri uri, ContentResolver
          contentResolver)
      throws IOException, ImportException {
    Cursor cursor;
    try {
      cursor = contentResolver.query(uri, null,
                                     null, null, null);
    } catch (SecurityException se) {
      onSecurityException(uri);
      Logger.INSTANCE.i(se, "Security exception importing from uri");
      throw new ImportException(se);
    } catch (IllegalStateException e) {
      throw new ImportException(e);
    }
    // The cursor is closed here because the finally block below only covers the code after this
    // check.
    if (cursor == null || !cursor.moveToFirst()) {
      StreamCloser.close(cursor);
      reportInvalidUri(uri);
      throw new IOException("Couldn't query uri " + uri);
    }

    InputStream in = null;
    try {
      String filename = null;

      for (String column : DISPLAY_NAME_COLUMNS) {
        int index = cursor.getColumnIndex(column);
        // The loop stops at the first column that exists, even if its value is null. A null value
        // falls through to the MIME-type naming below.
        if (index > -1) {
          filename = cursor.getString(index);
          break;
        }
      }

      if (filename == null) {
        String type = contentResolver.getType(uri);
        if (type == null) {
          String packageName = uri.getAuthority();
          ErrorLogger.INSTANCE.report("Couldn't determine file name or type from " + packageName);
          throw new ImportException("Could not determine file name or type from " + uri);
        }

        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
        if (extension == null) {
          String packageName = uri.getAuthority();
          ErrorLogger.INSTANCE.report("Couldn't determine file type from " + packageName + " " + type);
          throw new ImportException("Could not determine file type from " + uri + " " + type);
        }

        // For example, type "image/png" maps to extension "png" and gives
        // "ks_import_<millis>.png".
        filename = "ks_import_" + System.currentTimeMillis() + "." + extension;
      }

      // Keep only the last path segment so a provider's name cannot point outside the cache dir.
      File destination = new File(App.instance.getCacheDir(), new File(filename).getName());
      in = contentResolver.openInputStream(uri);
      // openInputStream may return null rather than throw, so the null case is turned into an
      // IOException here.
      if (in == null) {
        throw new IOException("Couldn't open stream for " + uri);
      }

      copyStream(in, destination);

      return destination;
    } finally {
      // Both resources are closed whether the copy succeeds or throws. in is still null if the
      // failure came before the stream was opened.
      StreamCloser.close(cursor);
      StreamCloser.close(in);
    }
  }
}
