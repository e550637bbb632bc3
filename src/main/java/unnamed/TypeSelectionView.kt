/*
 * Premium feature view with a callback for a selected launcher alias.
 */
package unnamed

interface TypeSelectionView : PremiumFeatureView {
    fun onTypeSelected(type: LauncherAlias)
}
