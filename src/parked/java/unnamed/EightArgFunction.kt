/*
 * Function type with eight typed parameters and a result, extending FunctionBase2.
 */
package unnamed

interface EightArgFunction<P1, P2, P3, P4, P5, P6, P7, P8, R> : FunctionBase2<R>
