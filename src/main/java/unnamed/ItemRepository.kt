/*
 * Loads import items asynchronously and maps them to import albums.
 */
package unnamed

import io.reactivex.Single

interface ItemRepository {
    fun getItems(): Single<List<ImportItem>>
    fun mapToTargets(items: List<ImportItem>): List<ImportAlbum>
}
