/*
 * Imports web links. canImport accepts http and https URIs, and fetchFile downloads one through
 * the app's shared OkHttp client into the cache directory, named after the link's last path
 * segment.
 */
package unnamed;

import android.content.ContentResolver;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.galtetor.app.App;

import java.io.File;
import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** Downloads a shared web link (http or https) into the cache. */
public class UriFileFetcher extends FileFetcher {

    @Override
    public boolean canImport(@Nullable Uri uri) {
        return uri != null && ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()));
    }

    @Override
    public File fetchFile(Uri uri, ContentResolver resolver) throws IOException, ImportException {
        String name = uri.getLastPathSegment();
        if (name == null || name.isEmpty()) {
            throw new ImportException("Could not determine file name from " + uri);
        }
        Request request = new Request.Builder().url(uri.toString()).build();
        try (Response response = App.getHttpClient().newCall(request).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new ImportException("Could not download " + uri + ": " + response.code());
            }
            // getLastPathSegment decodes %2F, so a segment a%2Fb.jpg becomes a/b.jpg; getName then
            // keeps b.jpg, so the file stays directly in the cache directory.
            File destination = new File(App.instance.getCacheDir(), new File(name).getName());
            copyStream(body.byteStream(), destination);
            return destination;
        }
    }
}
