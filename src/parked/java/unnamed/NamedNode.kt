/*
 * Tree node contract: name, path, folder flag, parent and child sources.
 */
package unnamed

interface NamedNode : SharedMediaSource {
    val isFolder: Boolean
    val parent: CombinedSpec?
    val children: List<SharedMediaSource>
    val name: String
    val path: String
}
