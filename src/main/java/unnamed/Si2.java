package unnamed;

/**
 * Entry point of the native library loader that Crypto uses: hands out the loader.
 */
public final class Si2 {

    private Si2() {
    }

    public static Ti2 c() {
        return new Ti2();
    }
}
