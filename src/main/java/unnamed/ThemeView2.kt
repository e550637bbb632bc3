/*
 * View contract for listing themes and applying one, optionally animated.
 */
package unnamed

interface ThemeView2 : BaseView2 {
    fun showThemes(themes: Array<AppTheme>)
    fun setTheme(theme: AppTheme, animate: Boolean)
}
