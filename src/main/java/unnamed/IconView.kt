/*
 * View contract that accepts icon category sets and single icons.
 */
package unnamed

interface IconView : BaseView3 {
    fun addIconCategories(vararg iconCategories: AppIconSet)

    fun addIcon(icon: AppIcon)
}
