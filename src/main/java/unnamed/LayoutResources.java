package unnamed;

/**
 * Layout resources the code reads by name; each field aliases the generated R field.
 */
public final class LayoutResources {
    public static final int lockScreen = R.layout.lock_screen_legacy;

    private LayoutResources() {
    }
}
