package unnamed;

/**
 * Layout resources the code reads by name; each field aliases the generated R field.
 */
public final class Layouts {
    public static final int activity_code_handling = R.layout.activity_code_handling;
    public static final int activity_verify_email_interstitial = R.layout.activity_verify_email_interstitial;

    private Layouts() {
    }
}
