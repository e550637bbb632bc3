package unnamed

/**
 * @param <A> 第一个参数类型
 * @param <B> 第二个参数类型
 * @param <C> 第三个参数类型
 * @param <D> 第四个参数类型
 * @param <E> 第五个参数类型
 * @param <R> 返回值类型
 */
interface FiveArgFunction<A, B, C, D, E, R> : FunctionBase<R> {
}
