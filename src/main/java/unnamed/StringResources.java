/*
 * Holds string resource ids as static int fields in two groups: twenty-five numbered fields set
 * from integer literals, and named fields that each copy the R.string field of the same name. The
 * class has no methods, so any lookup of the text happens in the code that reads these ints.
 */
package unnamed;

/**
 * Resource ids of string values.
 */
public final class StringResources {

	/**
	 * The numbered fields are public, static and not final, so any code can reassign them at run
	 * time and readers see whatever value was stored last; the number in each name gives its
	 * position in this list and nothing more.
	 */
	public static int stringId01 = 2131951666;
	public static int stringId02 = 2131951667;
	public static int stringId03 = 2131951668;
	public static int stringId04 = 2131951870;
	public static int stringId05 = 2131951871;
	public static int stringId06 = 2131951872;
	public static int stringId07 = 2131951873;
	public static int stringId08 = 2131951913;
	public static int stringId09 = 2131951925;
	public static int stringId10 = 2131952110;
	public static int stringId11 = 2131952149;
	public static int stringId12 = 2131952161;
	public static int stringId13 = 2131952163;
	public static int stringId14 = 2131952166;
	public static int stringId15 = 2131952173;
	public static int stringId16 = 2131952485;
	public static int stringId17 = 2131952532;
	public static int stringId18 = 2131952533;
	public static int stringId19 = 2131952537;
	public static int stringId20 = 2131952538;
	public static int stringId21 = 2131952543;
	public static int stringId22 = 2131952551;
	public static int stringId23 = 2131953484;
	public static int stringId24 = 2131953738;
	public static int stringId25 = 2131953768;

    // Named resources, aliases of the generated R fields.
    public static final int changePattern = R.string.changePattern;
    /**
     * Each named field is static final and takes its value from R.string of the same name, so it
     * equals that generated id; adding a name here requires a matching string resource, or the
     * reference to R.string fails to compile.
     */
    public static final int changePin = R.string.changePin;
    public static final int enterPin = R.string.enterPin;
    public static final int entry_error = R.string.entry_error;
    public static final int fakeChangePattern = R.string.fakeChangePattern;
    public static final int fakeChangePin = R.string.fakeChangePin;
    public static final int fingerprint_auth_failed = R.string.fingerprint_auth_failed;
    public static final int fingerprint_instructions = R.string.fingerprint_instructions;
    public static final int fingerprint_locked_out = R.string.fingerprint_locked_out;
    public static final int fingerprint_not_enrolled = R.string.fingerprint_not_enrolled;
    public static final int fingerprint_sensor_failed = R.string.fingerprint_sensor_failed;
    public static final int lockout_message = R.string.lockout_message;
    public static final int lockPattern = R.string.lockPattern;
    public static final int lockPin = R.string.lockPin;
    public static final int lockScreenPrompt = R.string.lockScreenPrompt;
    public static final int network_error = R.string.network_error;
    public static final int pin_sync_action = R.string.pin_sync_action;
    public static final int pin_sync_error = R.string.pin_sync_error;
    public static final int pin_sync_error_with_saved_pin = R.string.pin_sync_error_with_saved_pin;
    public static final int pinChanged = R.string.pinChanged;
    public static final int pinChangedHint = R.string.pinChangedHint;
    public static final int shared_album_prompt_button = R.string.shared_album_prompt_button;
    public static final int shared_album_prompt_subtitle = R.string.shared_album_prompt_subtitle;
    public static final int shared_album_prompt_title = R.string.shared_album_prompt_title;
}
