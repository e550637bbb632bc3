package unnamed;

/**
 * View tag keys.
 */
public final class TagIds {
    public static final int menuButton = R.id.fab_label;
}
