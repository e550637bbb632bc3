package unnamed;

/**
 * Resource ids (styles, and the lock screen's icon drawable), aliases of the generated R fields.
 */
public final class StyleIds {
    public static final int lock_screen_icon = R.drawable.lock_screen_icon;
    public static final int Theme_ShareImport = R.style.Theme_ShareImport;
}
