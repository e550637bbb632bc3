package unnamed;

/**
 * Resource ids (styleable), aliases of the generated R fields.
 */
public final class Styleables {
    public static final int[] AspectRatioImageView = R.styleable.AspectRatioImageView;
    public static final int AspectRatioImageView_aspectRatioRespected = R.styleable.AspectRatioImageView_aspectRatioRespected;
    public static final int AspectRatioImageView_sizedByWidth = R.styleable.AspectRatioImageView_sizedByWidth;
}
