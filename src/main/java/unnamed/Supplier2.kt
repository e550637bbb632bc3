/*
 * Interface exposing one read-only icon property of type Album.
 */
package unnamed

interface Supplier2 {

    val icon: Album
}
