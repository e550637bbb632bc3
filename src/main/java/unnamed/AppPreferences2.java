/*
 * Static helpers that read and write app state in three private SharedPreferences stores (main,
 * hints and FAQ), opening the store by name on every call. Most writes use edit() then apply(),
 * which updates memory at once and saves to disk in the background; only the crash time uses
 * commit. Getters return a default when a key is absent (mostly -1, 0, false or null), so callers
 * treat those values as unset. updateVersionInfo keeps the version, install-time and signup-date
 * keys in step, and the getters for those keys return their defaults until it has run once.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public final class AppPreferences2 {
    private static final String HINT_PREFERENCES_NAME = "com.kii.galtetor.preferences.hints";
    private static final String PREFERENCES_NAME = "com.kii.galtetor.preferences";

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getHintPreferences(Context context) {
        return context.getSharedPreferences(HINT_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Ratings are kept per view in the FAQ store under "rated-" plus the view name. For example,
     * marking "settings" sets "rated-settings", and isRated reads that same key and returns false
     * until it is set.
     */
    public static void markRated(Context context, String shownInView) {
        getFaqPreferences(context).edit().putBoolean("rated-" + shownInView, true).apply();
    }

    public static SharedPreferences getFaqPreferences(Context context) {
        return context.getSharedPreferences("com.kii.galtetor.faq", Context.MODE_PRIVATE);
    }

    public static boolean isRated(Context context, String shownInView) {
        return getFaqPreferences(context).getBoolean("rated-" + shownInView, false);
    }

    public static void setWelcomeDialogRequired(Context context, boolean welcomeDialogRequired) {
        getPreferences(context).edit().putBoolean("welcome-dialog-required", welcomeDialogRequired).apply();
    }

    public static void setPremiumChangeDialogRequired(Context context, boolean premiumChangeDialogRequired) {
        getPreferences(context).edit().putBoolean("premium-change-dialog-required", premiumChangeDialogRequired).apply();
    }

    public static boolean isPremiumChangeDialogRequired(Context context) {
        return getPreferences(context).getBoolean("premium-change-dialog-required", false);
    }

    public static void setLastAlbumListTab(Context context, int tab) {
        getPreferences(context).edit().putInt("last-album-list-tab", tab).apply();
    }

    public static int getLastAlbumListTab(Context context) {
        return getPreferences(context).getInt("last-album-list-tab", 0);
    }

    /**
     * Only true is ever written here, and nothing in this class clears the key, so once set the
     * flag stays set.
     */
    public static void setHasInstalledRootDirectory(Context context) {
        getPreferences(context).edit().putBoolean("has-installed-root-directory", true).apply();
    }

    public static boolean hasInstalledRootDirectory(Context context) {
        return getPreferences(context).getBoolean("has-installed-root-directory", false);
    }

    public static void setExportLocationNotificationNeeded(Context context, boolean isNeeded) {
        getPreferences(context).edit().putBoolean("export-location-notification-needed", isNeeded).apply();
    }

    public static boolean isExportLocationNotificationNeeded(Context context) {
        return getPreferences(context).getBoolean("export-location-notification-needed", false);
    }

    public static boolean isWelcomeDialogRequired(Context context) {
        return getPreferences(context).getBoolean("welcome-dialog-required", false);
    }

    /**
     * Returns -1 until updateVersionInfo has stored an initial install version.
     */
    public static int getInitialInstallVersion(Context context) {
        return getPreferences(context).getInt("initial-install-version", -1);
    }

    @Nullable
    public static String getInitialInstallVersionName(Context context) {
        return getPreferences(context).getString("initial-install-version-name", null);
    }

    public static void setLong(Context context, String key, long val) {
        getPreferences(context).edit().putLong(key, val).apply();
    }

    /**
     * Uses -1 as the absent value, so a key stored as -1 reads the same as a missing one; getInt2
     * and getBoolean2 work the same way with -1 and false.
     */
    public static long getLong2(Context context, String key) {
        return getPreferences(context).getLong(key, -1);
    }

    public static void setInt(Context context, String key, int val) {
        getPreferences(context).edit().putInt(key, val).apply();
    }

    public static int getInt2(Context context, String key) {
        return getPreferences(context).getInt(key, -1);
    }

    public static void setBoolean(Context context, String key, boolean val) {
        getPreferences(context).edit().putBoolean(key, val).apply();
    }

    public static boolean getBoolean2(Context context, String key) {
        return getPreferences(context).getBoolean(key, false);
    }

    /**
     * Reads go through prefs while writes collect in one editor, so the old current-version can
     * still be read when it is copied to previous-version. Example: a stored 6900 becomes
     * previous-version 6900 and current-version becomes 6930. If 6930 is already stored, the
     * version keys stay as they are, so a repeated call does not overwrite previous-version.
     */
    public static void updateVersionInfo(Context context, boolean allowDateUpdate) {
        SharedPreferences prefs = getPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        if (prefs.getInt("current-version", 0) != 6930) {
            editor.putInt("previous-version", prefs.getInt("current-version", 0));
            editor.putString("previous-version-name", prefs.getString("current-version-name", null));
            editor.putInt("current-version", 6930);
            editor.putString("current-version-name", "14.14.0");
        }
        // This block runs on the first call, while install-timestamp is still -1, or whenever
        // allowDateUpdate is true. It resets the timestamp, the signup date and the initial
        // install version together.
        if (allowDateUpdate || prefs.getLong("install-timestamp", -1) == -1) {
            // Stored in whole seconds, unlike the crash and support-request times, which are in
            // milliseconds.
            editor.putLong("install-timestamp", System.currentTimeMillis() / 1000);
            editor.putString("signup-date", createDateFormat().format(Calendar.getInstance().getTime()));
            editor.putInt("initial-install-version", 6930);
            editor.putString("initial-install-version-name", "14.14.0");
        }

        editor.apply();
    }

    /**
     * Builds a new formatter on each call, so callers never share one SimpleDateFormat instance.
     * Locale.US keeps the output to eight ASCII digits: year, then month, then day.
     */
    public static DateFormat createDateFormat() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US);
    }

    /**
     * Uses commit instead of apply, so the millisecond time is on disk before the call returns and
     * survives if the process ends right after.
     */
    @SuppressLint("ApplySharedPref")
    public static void setLastCrashTime(Context context) {
        getPreferences(context).edit().putLong("last-crash-time", System.currentTimeMillis()).commit();
    }

    /**
     * A stored -1 and a missing key both return fallback.
     */
    public static long getLastCrashTime(Context context, long fallback) {
        long lastTime = getPreferences(context).getLong("last-crash-time", -1);
        return lastTime == -1 ? fallback : lastTime;
    }

    public static int getPreviousVersion(Context context) {
        return getPreferences(context).getInt("previous-version", -1);
    }

    @Nullable
    public static String getPreviousVersionName(Context context) {
        return getPreferences(context).getString("previous-version-name", null);
    }

    public static long getInstallTimestamp(Context context) {
        return getPreferences(context).getLong("install-timestamp", -1);
    }

    /**
     * Null until updateVersionInfo has written a signup date.
     */
    public static String getSignupDate(Context context) {
        return getPreferences(context).getString("signup-date", null);
    }

    public static void setNumTotalBlobRecordsPrimaryManifest(Context context, int count) {
        getPreferences(context).edit().putInt("num-total-blob-records-primary-manifest", count).apply();
    }

    public static int getNumTotalBlobRecordsPrimaryManifest(Context context) {
        return getPreferences(context).getInt("num-total-blob-records-primary-manifest", 0);
    }

    public static void setSupportRequestSent(Context context) {
        SharedPreferences preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("support-request-sent", System.currentTimeMillis());
        editor.apply();
    }

    /**
     * True only when a request time is stored and falls within the given number of days before
     * now. Example: with days 3 the window is 3 × 86400000 = 259200000 ms, so a request two days
     * old counts as recent and one four days old does not.
     */
    public static boolean isSupportRequestRecent(Context context, long days) {
        long time = getPreferences(context).getLong("support-request-sent", -1);
        return time == -1 ? false : time + days * 86400000 > System.currentTimeMillis();
    }

    /**
     * Starts from 0 when the key is absent, so the first call stores 1.
     */
    public static void incrementAppLaunchesCount(Context context) {
        SharedPreferences pref = getPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("app-launches-count", pref.getInt("app-launches-count", 0) + 1);
        editor.apply();
    }

    public static int getAppLaunchesCount(Context context) {
        SharedPreferences pref = getPreferences(context);
        return pref.getInt("app-launches-count", 0);
    }

    /**
     * Same counting as incrementAppLaunchesCount but on a separate key, read through
     * getAppLifetimeOpenCount and written through setInt.
     */
    public static void incrementAppLifetimeOpenCount(Context context) {
        setInt(context, "app-lifetime-open-count", getAppLifetimeOpenCount(context) + 1);
    }

    public static int getAppLifetimeOpenCount(Context context) {
        return getPreferences(context).getInt("app-lifetime-open-count", 0);
    }

    public static void setUpdateHintDismissedTime(Context context, long timeMillis) {
        setLong(context, "update-hint-dismissed-time", timeMillis);
    }

    public static long getUpdateHintDismissedTime(Context context) {
        return getLong2(context, "update-hint-dismissed-time");
    }

    public static void setPreferencesSharedFromOutside(Context context, boolean shared) {
        setBoolean(context, "preferences-has-shared-from-outside", shared);
    }

    /**
     * Hint values live in the hints store and default to 0 when never set.
     */
    public static void setHintInt(Context context, String name, int value) {
        getHintPreferences(context).edit().putInt(name, value).apply();
    }

    public static int getHintInt(Context context, String name) {
        return getHintPreferences(context).getInt(name, 0);
    }

    /**
     * Records the first time only once. getLong2 gives -1 when the key is unset, and
     * initUpsellDowngraderTimes writes -1, so any value of 0 or less is replaced with now and
     * later calls leave the stored value alone.
     */
    public static void setUpsellDowngraderFirstTime(Context context) {
        long firstset2 = getLong2(context, "upsell_downgrader_valprop_first_time");

        if (firstset2 <= 0) {
            long firstset = System.currentTimeMillis();
            setLong(context, "upsell_downgrader_valprop_first_time", firstset);
        }
    }

    /**
     * Stamps the last time with now and resets the first time to -1, so the next
     * setUpsellDowngraderFirstTime records a fresh time.
     */
    public static void initUpsellDowngraderTimes(Context context) {
        long now = System.currentTimeMillis();
        setLong(context, "upsell_downgrader_last_time", now);
        setLong(context, "upsell_downgrader_valprop_first_time", -1L);
    }

    public static void setFreePremiumProgressHintDismissed(Context context, boolean dismissed) {
        // The setter and getter share this exact key string; changing its spelling in only one of
        // them would split them onto different keys.
        getPreferences(context).edit().putBoolean("free-premium-progress-hint-dimissed", dismissed).apply();
    }

    public static boolean isFreePremiumProgressHintDismissed(Context context) {
        return getPreferences(context).getBoolean("free-premium-progress-hint-dimissed", false);
    }
}
