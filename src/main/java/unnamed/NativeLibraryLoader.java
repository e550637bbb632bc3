package unnamed;

import android.content.Context;

import java.io.File;

/**
 * Loads a native library by name: first from the system library path, then from the app's own
 * native library folder. A library found in neither place fails with an IllegalStateException,
 * which the caller's error path handles.
 */
public final class NativeLibraryLoader {

    public void load(Context context, String library) {
        try {
            System.loadLibrary(library);
            return;
        } catch (UnsatisfiedLinkError ignored) {
            // Looked up in the app's own folder below.
        }
        String dir = context.getApplicationInfo().nativeLibraryDir;
        File file = dir == null ? null : new File(dir, System.mapLibraryName(library));
        if (file == null || !file.isFile()) {
            throw new IllegalStateException("Could not find native library " + library);
        }
        System.load(file.getAbsolutePath());
    }
}
