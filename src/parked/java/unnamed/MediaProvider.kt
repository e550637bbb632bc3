/*
 * A Named type that supplies its SharedMediaSource through getSource.
 */
package unnamed

interface MediaProvider : Named {

    fun getSource(): SharedMediaSource
}
