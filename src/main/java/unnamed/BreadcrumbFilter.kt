/*
 * Defines a predicate that decides whether a Bugsnag breadcrumb is accepted.
 */
package unnamed

import com.bugsnag.android.Breadcrumb

internal interface BreadcrumbFilter {
    fun accept(breadcrumb: Breadcrumb): Boolean
}
