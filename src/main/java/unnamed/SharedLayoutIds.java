package unnamed;

/**
 * Layout resources the code reads by name; each field aliases the generated R field.
 */
public final class SharedLayoutIds {
    public static final int skeleton_item = R.layout.skeleton_item;

    private SharedLayoutIds() {
    }
}
