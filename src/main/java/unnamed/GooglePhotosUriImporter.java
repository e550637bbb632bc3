/*
 * Imports a file from content URIs whose authorities are listed in canImport. fetchFile queries
 * the URI for its display name and orientation, copies the URI's stream into the app cache
 * directory, and writes the orientation into the copy's EXIF data when the name maps to an image
 * type. Failures reach the caller as IOException. A SecurityException is also passed to
 * onSecurityException and logged, and a query with no row is passed to reportInvalidUri.
 */
package unnamed;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import androidx.annotation.Nullable;
import androidx.exifinterface.media.ExifInterface;

import com.galtetor.app.App;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class GooglePhotosUriImporter extends FileFetcher {
    @Override
    public boolean canImport(@Nullable Uri uri) {
        // Scheme and authority are compared ignoring case; a null URI or any other authority
        // returns false.
        return uri != null
                && "content".equalsIgnoreCase(uri.getScheme())
                && (
                "com.google.android.apps.photos.contentprovider".equalsIgnoreCase(uri.getAuthority())
                        || "com.google.android.apps.photos.content".equalsIgnoreCase(uri.getAuthority()));
    }

    @Override
    public File fetchFile(final Uri uri, final ContentResolver resolver) throws IOException, ImportException {

        Cursor cursor = null;
        try {
            // Both query exceptions are rethrown as IOException, but only SecurityException also
            // calls onSecurityException and logs.
            cursor = resolver.query(uri, null, null, null, null);
        } catch (SecurityException e) {
            onSecurityException(uri);
            Logger2.INSTANCE.logException(e, "SecurityException importing from a uri");
            throw new IOException(e);
        } catch (IllegalStateException e) {
            throw new IOException(e);
        }

        File cacheFile;
        InputStream is = null;

        // A null cursor or a cursor with no rows takes the else branch.
        if (cursor != null && cursor.moveToFirst()) {
            try {
                // A missing display-name column is not caught: the IllegalArgumentException leaves
                // the method after the finally block closes the cursor.
                final String displayName = cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME));

                // Stays 0 when the orientation column is absent, and toExifOrientation maps 0 to
                // ORIENTATION_NORMAL.
                int orientation = 0;
                try {
                    orientation = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.ORIENTATION));
                } catch (IllegalArgumentException e) {
                    // This is OK, for handling the case where no orientation is returned.
                    Logger2.INSTANCE.log("Google Photos did not return an orientation");
                }

                // Only the last path segment is used so the name cannot point outside the cache.
                cacheFile = new File(App.instance.getCacheDir(), new File(displayName).getName());
                is = resolver.openInputStream(uri);

                // openInputStream may return null, and that case becomes an IOException; the
                // finally block still closes the cursor.
                if (is == null) {
                    throw new IOException("Couldn't open stream for " + uri);
                }

                copyStream(is, cacheFile);

                // The type is taken from the display name, not from the provider, so EXIF is
                // written only when that name counts as an image.
                final String type = MimeTypes.fromFileName(displayName);
                if (MimeTypes.isImage(type)) {
                    final ExifInterface exif = new ExifInterface(cacheFile.getAbsolutePath());
                    // For images the tag is always rewritten, to ORIENTATION_NORMAL when no angle
                    // was found.
                    exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(toExifOrientation(orientation)));
                    exif.saveAttributes();
                }
            } finally {
                // Runs even when copying or EXIF writing throws.
                StreamCloser.close(cursor);
                StreamCloser.close(is);
            }

            return cacheFile;
        } else {
            StreamCloser.close(cursor);
            reportInvalidUri(uri);
            throw new IOException("Couldn't query uri " + uri);
        }
    }

    /**
     * Example: 270 gives ORIENTATION_ROTATE_270, while 0, 45, 360 or a negative angle all give
     * ORIENTATION_NORMAL.
     */
    private static int toExifOrientation(int degrees) {
        switch (degrees) {
            case 90:
                return ExifInterface.ORIENTATION_ROTATE_90;
            case 180:
                return ExifInterface.ORIENTATION_ROTATE_180;
            case 270:
                return ExifInterface.ORIENTATION_ROTATE_270;
            default:
                return ExifInterface.ORIENTATION_NORMAL;
        }
    }
}
