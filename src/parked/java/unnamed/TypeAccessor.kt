/*
 * Adds inline, external, infix and operator flags to a variable-function descriptor.
 */
package unnamed

internal interface TypeAccessor<R>: VariableDescriptor<R>, FunctionBase<R> {
  val isInline: Boolean
  val isExternal: Boolean
  val isInfix: Boolean
  val isOperator: Boolean
  override val isSuspend: Boolean
}
