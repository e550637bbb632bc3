/*
 * Declares one predicate that accepts or rejects a session value.
 */
package unnamed

import com.bugsnag.android.M

interface SessionFilter {
    fun accept(session: M): Boolean
}
