/*
 * Static table of string resource IDs: twelve lettered fields hold raw values, and a second group
 * aliases R.string entries under the same names, so callers can reach all these strings through
 * one class.
 */
package unnamed;

public final class StringIds {
    /**
     * The lettered IDs are non-final, so any code can reassign them at run time, while the named
     * aliases below are final and take their values from R.
     */
    public static int stringIdA = 2132017451;
    public static int stringIdB = 2132017462;
    public static int stringIdC = 2132017496;
    public static int stringIdD = 2132017526;
    public static int stringIdE = 2132017550;
    public static int stringIdF = 2132017551;
    public static int stringIdG = 2132017668;
    public static int stringIdH = 2132017734;
    public static int stringIdI = 2132017736;
    public static int stringIdJ = 2132018101;
    public static int stringIdK = 2132018103;
    public static int stringIdL = 2132018104;

    // Named resources, aliases of the generated R fields.
    public static final int AnyNetworkDescription = R.string.AnyNetworkDescription;
    public static final int cancel = R.string.cancel;
    public static final int ChangeFakePinDescription = R.string.ChangeFakePinDescription;
    public static final int confirmInputMethodMessage = R.string.confirmInputMethodMessage;
    public static final int confirmInputMethodTitle = R.string.confirmInputMethodTitle;
    public static final int dialog_continue = R.string.dialog_continue;
    public static final int dismiss = R.string.dismiss;
    public static final int FakePinError = R.string.FakePinError;
    public static final int FakePinInvalid = R.string.FakePinInvalid;
    public static final int FakePinSettingsTitle = R.string.FakePinSettingsTitle;
    public static final int LowStorageMessage = R.string.LowStorageMessage;
    public static final int LowStorageTitle = R.string.LowStorageTitle;
    public static final int ok = R.string.ok;
    public static final int PendingCountLabel = R.string.PendingCountLabel;
    public static final int PhotoCountLabel = R.string.PhotoCountLabel;
    public static final int QueuedCountLabel = R.string.QueuedCountLabel;
    public static final int SpaceUsedFormat = R.string.SpaceUsedFormat;
    public static final int themeSettingsTitle = R.string.themeSettingsTitle;
    public static final int TurnFakePinOn = R.string.TurnFakePinOn;
    public static final int VideoCountLabel = R.string.VideoCountLabel;
    public static final int WifiOnlyDescription = R.string.WifiOnlyDescription;
    public static final int WifiStatusLabel = R.string.WifiStatusLabel;
}
