package unnamed;

/**
 * Resource ids (raw), aliases of the generated R fields.
 */
public final class RedirectConstants {
    public static final int FAQ_RES = R.raw.faq_content;
}
