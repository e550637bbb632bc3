/*
 * Holds one mutable static layout resource ID for use elsewhere.
 */
package unnamed;

public final class LayoutIds2 {
    public static int layoutResId = 2130903044;
}
