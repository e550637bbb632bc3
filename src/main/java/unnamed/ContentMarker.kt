/*
 * Marker interface that adds no members to BaseView2.
 */
package unnamed

interface ContentMarker : BaseView2
