/*
 * Exposes custom view attribute sets in the shape obtainStyledAttributes expects. Each int[] lists
 * one view's attribute ids, and each plain int is a position inside the TypedArray read with that
 * array. A view passes its int[] together with the AttributeSet, reads one value per index
 * constant (for example getDimension at PvCircularProgressBar_strokeWidth), and recycles the
 * TypedArray. The int[] fields refer to the same array objects as R, not copies, so writing into
 * one changes it for every reader.
 */
package unnamed;

/**
 * Resource ids (styleable), aliases of the generated R fields.
 */
public final class StyleableAttrs {
    /**
     * Fields are sorted by lower-cased field name. This keeps each index beside its array, except
     * targetId, which sits last even though it indexes paywallScrollingBehavior.
     */
    public static final int[] CoordinatorLayout_Layout = R.styleable.CoordinatorLayout_Layout;
    /**
     * An index is meaningful only with its own array. Its value is a position, so using it with
     * another view's TypedArray reads whichever attribute happens to sit at that position.
     */
    public static final int CoordinatorLayout_Layout_dependency = R.styleable.CoordinatorLayout_Layout_dependency;
    public static final int CoordinatorLayout_Layout_secondaryDependency = R.styleable.CoordinatorLayout_Layout_secondaryDependency;
    public static final int[] HardLightImageView = R.styleable.HardLightImageView;
    public static final int HardLightImageView_backgroundColor = R.styleable.HardLightImageView_backgroundColor;
    public static final int[] IdenticonView = R.styleable.IdenticonView;
    public static final int IdenticonView_id = R.styleable.IdenticonView_id;
    /**
     * IdenticonView and PvCircularProgressBar both have a strokeWidth attribute, and
     * HardLightImageView and PvClippingFrameLayout both have backgroundColor. Each view has its
     * own index constant for it, and the two values of a pair need not be equal.
     */
    public static final int IdenticonView_strokeColor = R.styleable.IdenticonView_strokeColor;
    public static final int IdenticonView_strokeWidth = R.styleable.IdenticonView_strokeWidth;
    public static final int[] NpsRating = R.styleable.NpsRating;
    public static final int NpsRating_fillColor = R.styleable.NpsRating_fillColor;
    public static final int NpsRating_leftLabel = R.styleable.NpsRating_leftLabel;
    public static final int NpsRating_maxRating = R.styleable.NpsRating_maxRating;
    public static final int NpsRating_numberColor = R.styleable.NpsRating_numberColor;
    public static final int NpsRating_rightLabel = R.styleable.NpsRating_rightLabel;
    public static final int NpsRating_selectedNumberColor = R.styleable.NpsRating_selectedNumberColor;
    public static final int NpsRating_trackColor = R.styleable.NpsRating_trackColor;
    /**
     * No index sits beside this array; the only index here that reads from it is targetId at the
     * end.
     */
    public static final int[] paywallScrollingBehavior = R.styleable.paywallScrollingBehavior;
    public static final int[] PvAlbumCoverView = R.styleable.PvAlbumCoverView;
    public static final int PvAlbumCoverView_iconScale = R.styleable.PvAlbumCoverView_iconScale;
    public static final int[] PvCircularProgressBar = R.styleable.PvCircularProgressBar;
    public static final int PvCircularProgressBar_animated = R.styleable.PvCircularProgressBar_animated;
    public static final int PvCircularProgressBar_animationSpeed = R.styleable.PvCircularProgressBar_animationSpeed;
    public static final int PvCircularProgressBar_color = R.styleable.PvCircularProgressBar_color;
    public static final int PvCircularProgressBar_strokeWidth = R.styleable.PvCircularProgressBar_strokeWidth;
    public static final int[] PvClippingFrameLayout = R.styleable.PvClippingFrameLayout;
    public static final int PvClippingFrameLayout_backgroundColor = R.styleable.PvClippingFrameLayout_backgroundColor;
    public static final int PvClippingFrameLayout_bottomLeftRadius = R.styleable.PvClippingFrameLayout_bottomLeftRadius;
    public static final int PvClippingFrameLayout_bottomRightRadius = R.styleable.PvClippingFrameLayout_bottomRightRadius;
    public static final int PvClippingFrameLayout_clipMode = R.styleable.PvClippingFrameLayout_clipMode;
    public static final int PvClippingFrameLayout_cornerRadius = R.styleable.PvClippingFrameLayout_cornerRadius;
    public static final int PvClippingFrameLayout_scaleChildren = R.styleable.PvClippingFrameLayout_scaleChildren;
    public static final int PvClippingFrameLayout_topLeftRadius = R.styleable.PvClippingFrameLayout_topLeftRadius;
    public static final int PvClippingFrameLayout_topRightRadius = R.styleable.PvClippingFrameLayout_topRightRadius;
    public static final int[] PvPatternView = R.styleable.PvPatternView;
    public static final int PvPatternView_dotRadius = R.styleable.PvPatternView_dotRadius;
    public static final int PvPatternView_spacingFactor = R.styleable.PvPatternView_spacingFactor;
    public static final int[] PvPinDisplayView = R.styleable.PvPinDisplayView;
    public static final int PvPinDisplayView_pv_dotColor = R.styleable.PvPinDisplayView_pv_dotColor;
    public static final int PvPinDisplayView_pv_dotRadius = R.styleable.PvPinDisplayView_pv_dotRadius;
    public static final int PvPinDisplayView_pv_dotSpacing = R.styleable.PvPinDisplayView_pv_dotSpacing;
    public static final int[] PvPinImageView = R.styleable.PvPinImageView;
    public static final int PvPinImageView_pathData = R.styleable.PvPinImageView_pathData;
    public static final int PvPinImageView_pathMultiplier = R.styleable.PvPinImageView_pathMultiplier;
    public static final int[] PvRaysBackgroundView = R.styleable.PvRaysBackgroundView;
    public static final int PvRaysBackgroundView_raysHeight = R.styleable.PvRaysBackgroundView_raysHeight;
    public static final int[] squareFrameLayout = R.styleable.squareFrameLayout;
    /**
     * This field and the successCircleProgressBar and successIndicator indexes below drop the view
     * prefix from their names. For example, squareFrameLayoutUseWidth aliases
     * R.styleable.squareFrameLayout_squareFrameLayoutUseWidth, so search R by the full name when
     * tracing one.
     */
    public static final int squareFrameLayoutUseWidth = R.styleable.squareFrameLayout_squareFrameLayoutUseWidth;
    public static final int[] successCircleProgressBar = R.styleable.successCircleProgressBar;
    public static final int successCircleProgressBarFillColor = R.styleable.successCircleProgressBar_successCircleProgressBarFillColor;
    public static final int successCircleProgressBarStrokeColor = R.styleable.successCircleProgressBar_successCircleProgressBarStrokeColor;
    public static final int successCircleProgressBarStrokeWidth = R.styleable.successCircleProgressBar_successCircleProgressBarStrokeWidth;
    public static final int[] successIndicator = R.styleable.successIndicator;
    public static final int successIndicatorColor = R.styleable.successIndicator_successIndicatorColor;
    /**
     * This field is named without the paywallScrollingBehavior_ prefix of its R field. Pass the
     * paywallScrollingBehavior array, not another one, to obtainStyledAttributes before reading at
     * this index.
     */
    public static final int targetId = R.styleable.paywallScrollingBehavior_targetId;
}
