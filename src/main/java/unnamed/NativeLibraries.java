package unnamed;

/**
 * Entry point of the native library loader that Crypto and FileIO use: hands out the loader.
 */
public final class NativeLibraries {

    private NativeLibraries() {
    }

    public static NativeLibraryLoader loader() {
        return new NativeLibraryLoader();
    }
}
