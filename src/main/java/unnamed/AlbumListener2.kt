/*
 * Callback interface that is handed the chosen ImportAlbum through onAlbumSelected.
 */
package unnamed

interface AlbumListener2 {
    fun onAlbumSelected(album: ImportAlbum);
}
