package unnamed;

/**
 * Resource ids (menu), aliases of the generated R fields.
 */
public final class RMenu {
    public static final int cordinatorlyout = R.menu.cordinatorlyout;
}
