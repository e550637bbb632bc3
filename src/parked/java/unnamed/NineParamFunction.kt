/*
 * Declares a nine-parameter function type with non-null result R, adding no members.
 */
package unnamed

interface NineParamFunction<P1,P2,P3,P4,P5,P6,P7,P8,P9,R: Any>: FunctionBase2<R> {

}
