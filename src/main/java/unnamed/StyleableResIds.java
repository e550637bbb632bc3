/*
 * Exposes the PvBrowserTipView attribute set: the int[] goes to obtainStyledAttributes, and each
 * int is a position in the TypedArray it returns, valid only with that array. The array field is
 * the same object as R's.
 */
package unnamed;

/**
 * Resource ids (styleable), aliases of the generated R fields.
 */
public final class StyleableResIds {
    public static final int[] PvBrowserTipView = R.styleable.PvBrowserTipView;
    public static final int PvBrowserTipView_body = R.styleable.PvBrowserTipView_body;
    public static final int PvBrowserTipView_gradientEndColor = R.styleable.PvBrowserTipView_gradientEndColor;
    public static final int PvBrowserTipView_gradientStartColor = R.styleable.PvBrowserTipView_gradientStartColor;
    public static final int PvBrowserTipView_icon = R.styleable.PvBrowserTipView_icon;
    public static final int PvBrowserTipView_overlay = R.styleable.PvBrowserTipView_overlay;
    public static final int PvBrowserTipView_title = R.styleable.PvBrowserTipView_title;
}
