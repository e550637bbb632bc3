/*
 * An open class that adds nothing to d; subclasses reach d through it.
 */
package unnamed

import kotlin.text.d

open class BaseTextMatcher : d()
