/*
 * Fold step that counts thread-state elements. The result stays 0 when there are none, becomes
 * that element when there is exactly one, and becomes an Int from 2 up when there are more.
 */
package unnamed

import kotlin.coroutines.CoroutineContext

internal object CountFunction: (Any?, CoroutineContext.Element) -> Any? {
    override fun invoke(
        acc: Any?,
        element: CoroutineContext.Element
    ): Any? {
        return if (element !is ThreadStateElement<*>) {
            acc
        } else {
            // A non-Int accumulator is the single element found earlier, so it counts as 1 and the
            // next element makes 2.
            val count = acc as? Int ?: 1
            if (count == 0) element else count + 1
        }
    }
}
