/*
 * Collects lock-related string resource ids as int constants of one final class, each equal to the
 * generated R.string field of the same name, so code can refer to them through these names.
 */
package unnamed;

/**
 * Resource ids (string), aliases of the generated R fields.
 */
public final class LockStrings {
    /**
     * Each value is set from R.string when the class is initialized and never changes; the class
     * carries no other state or methods.
     */
    public static final int cancel = R.string.cancel;
    public static final int confirmCurrentInput = R.string.confirmCurrentInput;
    public static final int confirmInput = R.string.confirmInput;
    public static final int createPattern = R.string.createPattern;
    public static final int createPatternHint = R.string.createPatternHint;
    public static final int createPin = R.string.createPin;
    public static final int createPinHint = R.string.createPinHint;
    public static final int decoyInputType = R.string.decoyInputType;
    public static final int errorDecoyStartsWithReal = R.string.errorDecoyStartsWithReal;
    public static final int errorNewInputIsSame = R.string.errorNewInputIsSame;
    public static final int errorStartsWithReal = R.string.errorStartsWithReal;
    public static final int errorUpdatingInput = R.string.errorUpdatingInput;
    public static final int inputIncorrect = R.string.inputIncorrect;
    public static final int inputMismatch = R.string.inputMismatch;
    public static final int retry = R.string.retry;
    public static final int retryMessage = R.string.retryMessage;
    public static final int retryTitle = R.string.retryTitle;
    public static final int switchInputType = R.string.switchInputType;
}
