/*
 * Exposes two view ids from R.id under static fields.
 */
package unnamed;

/**
 * Menu item ids.
 */
public final class RId {
    public static final int initalizer = R.id.initalizer;
    public static final int lineline = R.id.lineline;
}
