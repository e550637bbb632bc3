/*
 * Function type from P to R that also exposes a separate Boolean test.
 */
package unnamed

interface PredicateFunction<P, R> : Function1<P, R> {
  fun test(p:P):Boolean
}
