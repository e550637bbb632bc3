/*
 * Interface extending InterceptorBase, with a nested Builder that extends InterceptorBase too.
 */
package unnamed

interface Interceptor2 : InterceptorBase {

    interface Builder : InterceptorBase
}
