package unnamed;

/**
 * Resource ids (menu), aliases of the generated R fields.
 */
public final class MenuLayoutRes {
    public static final int menu_album = R.menu.menu_album;
    public static final int support_menu = R.menu.support_menu;
    public static final int vaultSettings = R.menu.vault_settings;
}
