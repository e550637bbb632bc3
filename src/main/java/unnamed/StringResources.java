package unnamed;

/**
 * Resource ids of string values.
 */
public final class StringResources {

	/**
	 * These are non-final statics, so they are not compile-time constants. Each use reads the
	 * field, and the values can be reassigned at runtime.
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
}
