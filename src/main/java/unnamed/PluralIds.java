package unnamed;

/**
 * Resource ids (plurals), aliases of the generated R fields.
 */
public final class PluralIds {
    public static final int FileCount = R.plurals.FileCount;
    public static final int PhotoCount = R.plurals.PhotoCount;
    public static final int QueuedCount = R.plurals.QueuedCount;
    public static final int SpaceUsedCount = R.plurals.SpaceUsedCount;
}
