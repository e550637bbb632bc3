/*
 * Gives the lock screens' string resource ids as int constants, each equal to the generated
 * R.string field of the same name, so callers pass these names wherever a string resource id is
 * taken.
 */
package unnamed;

/**
 * Resource ids (string), aliases of the generated R fields.
 */
public final class LockScreenStrings {
    /**
     * Each value is fixed when the class is initialized and never changes afterwards.
     */
    public static final int confirmPinInstructions = R.string.confirmPinInstructions;
    public static final int createPinInstructions = R.string.createPinInstructions;
    public static final int enterPinInstructions = R.string.enterPinInstructions;
    public static final int entryError = R.string.entryError;
    public static final int lockedOutMessage = R.string.lockedOutMessage;
    public static final int networkError = R.string.networkError;
    public static final int newPinSyncInstructions = R.string.newPinSyncInstructions;
    public static final int pinMismatchError = R.string.pinMismatchError;
    public static final int savedPinSyncHint = R.string.savedPinSyncHint;
    public static final int savedPinSyncInstructions = R.string.savedPinSyncInstructions;
}
