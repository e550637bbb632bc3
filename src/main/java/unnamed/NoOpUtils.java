package unnamed;

/**
 * Holds a single static method that deliberately does nothing.
 */
public final class NoOpUtils {

    /**
     * Intentionally does nothing.
     */
    public static void noOp() {
    }

}
