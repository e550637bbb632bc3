/*
 * Four-argument function type that accepts wider input types and may return a narrower result
 * type.
 */
package unnamed

interface Function5<in P1, in P2, in P3, in P4, out R> : FunctionBase<R> {
    fun apply(p1: P1, p2: P2, p3: P3, p4: P4): R
}
