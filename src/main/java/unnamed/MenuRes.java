package unnamed;

/**
 * Resource ids (menu), aliases of the generated R fields.
 */
public final class MenuRes {
    public static final int import_items_action_mode = R.menu.import_items_action_mode;
}
