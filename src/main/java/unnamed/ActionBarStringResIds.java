package unnamed;

/**
 * Resource ids (drawable), aliases of the generated R fields.
 */
public final class ActionBarStringResIds {
    public static final int notificationLargeIcon = R.drawable.notification_large_icon;
    public static final int notificationSmallIcon = R.drawable.notification_small_icon;
}
