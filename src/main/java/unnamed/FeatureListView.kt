/*
 * View contract: show a list of feature items and open a URL.
 */
package unnamed

interface FeatureListView : BaseView2 {
    fun showFeatures(features: List<FeatureItem>)
    fun openUrl(url: String)
}
