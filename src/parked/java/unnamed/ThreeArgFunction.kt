/*
 * Operator invoke lets implementations be called directly with three arguments.
 */
package unnamed

interface ThreeArgFunction<in P1, in P2, in P3, out R> : wl0<R> {
    operator fun invoke(p1: P1, p2: P2, p3: P3): R
}
