/*
 * Gives plural resource ids names that Java and Kotlin code can use; each constant holds the same
 * id as its R.plurals field, so it can be passed wherever a plurals id is expected.
 */
package unnamed;

/**
 * Resource ids (plurals), aliases of the generated R fields.
 */
public final class MediaTypeIcons {
    public static final int days_left = R.plurals.days_left;
    public static final int documents = R.plurals.documents;
    public static final int importedItemCount = R.plurals.importedItemCount;
    public static final int itemCount = R.plurals.itemCount;
    public static final int items = R.plurals.items;
    public static final int items_moved = R.plurals.items_moved;
    public static final int media_types = R.plurals.media_types;
    public static final int photos = R.plurals.photos;
    public static final int videos = R.plurals.videos;
}
