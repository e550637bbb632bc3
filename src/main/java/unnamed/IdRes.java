package unnamed;

/**
 * Menu item ids.
 */
public final class IdRes {
    public static final int action_mode_menu_item = R.id.action_mode_menu_item;
}
