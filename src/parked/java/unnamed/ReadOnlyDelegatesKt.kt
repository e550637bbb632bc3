/*
 * Lets value providers back delegated properties by returning their invoke() result.
 */
package unnamed

fun <T : Any> ValueProvider<out T>.getValue(
  thisRef: Any?,
  p: DelegatedProperty<*>
): T = invoke()

fun <T> NullableValueProvider<out T>.getValue(
  thisRef: Any?,
  p: DelegatedProperty<*>
): T? = invoke()
