package unnamed;

/**
 * Resource ids (dimen), aliases of the generated R fields.
 */
public final class DimenRes2 {
    public static final int bottomButtonMargin = R.dimen.bottomButtonMargin;
    public static final int snackbar_dependent_margin = R.dimen.snackbar_dependent_margin;
    public static final int snackbar_padding_horizontal = R.dimen.snackbar_padding_horizontal;
    public static final int snackbar_padding_vertical = R.dimen.snackbar_padding_vertical;
}
