/*
 * Wraps the given future in Ew and passes it to v on the Jw receiver.
 */
package unnamed

import java.util.concurrent.Future

fun Jw<*>.cancelFutureOnCancellation(future: Future<*>) {
    v(Ew(future))
}
