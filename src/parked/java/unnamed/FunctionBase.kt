/*
 * Serializable base for functions of fixed arity whose toString delegates to LambdaRenderer.
 */
package unnamed

import java.io.Serializable

abstract class FunctionBase<out R>(
    override val arity: Int
) : ArityFunction<R>, Serializable {

    override fun toString(): String {
        return LambdaRenderer.renderLambdaToString(this)
    }
}
