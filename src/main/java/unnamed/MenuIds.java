/*
 * Gives menu resource ids field names for code that inflates option, context, popup and
 * action-mode menus. Each value is read from the matching R.menu field, so renaming or deleting a
 * menu file breaks the matching reference here at compile time.
 */
package unnamed;

/**
 * Resource ids (menu), aliases of the generated R fields.
 */
public final class MenuIds {
    /**
     * Field names use both camelCase and the resource's own underscore form; only the R reference
     * on the right ties a field to its menu.
     */
    public static final int actionModeMenu = R.menu.action_mode_menu;
    public static final int album_member_actions = R.menu.album_member_actions;
    public static final int album_menu = R.menu.album_menu;
    public static final int album_options = R.menu.album_options;
    public static final int bookmark_item = R.menu.bookmark_item;
    public static final int browserOverflow = R.menu.browser_overflow;
    public static final int browserShare = R.menu.browser_share;
    public static final int browserTabs = R.menu.browser_tabs;
    public static final int chooseAlbum = R.menu.choose_album;
    public static final int contact_support = R.menu.contact_support;
    public static final int email_actions = R.menu.email_actions;
    public static final int help = R.menu.help;
    public static final int imageContextMenu = R.menu.image_context_menu;
    public static final int J = R.menu.j;
    public static final int l = R.menu.l;
    public static final int linkContextMenu = R.menu.link_context_menu;
    public static final int main = R.menu.main;
    public static final int mainPopup = R.menu.main_popup;
    public static final int media_viewer = R.menu.media_viewer;
    public static final int menu_breakin_alerts = R.menu.menu_breakin_alerts;
    public static final int move_to_album_menu = R.menu.move_to_album_menu;
    public static final int omnibarMenu = R.menu.omnibar_menu;
    public static final int optionsMenu = R.menu.options_menu;
    public static final int searchEngines = R.menu.search_engines;
    public static final int selection = R.menu.selection;
    public static final int switchboardOverride = R.menu.switchboard_override;
    public static final int trash_overflow = R.menu.trash_overflow;
    public static final int vault_album = R.menu.vault_album;
}
