/*
 * A shared media source whose type is an optional document id.
 */
package unnamed

interface TypeOwner : SharedMediaSource {
    val type: DocumentId?
}
