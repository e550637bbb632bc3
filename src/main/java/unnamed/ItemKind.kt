/*
 * Enumerates five item kinds: file, group, message, album and unknown.
 */
package unnamed

enum class ItemKind {
    FILE,
    GROUP,
    MESSAGE,
    ALBUM,
    UNKNOWN;
}
