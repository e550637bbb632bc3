/*
 * Callbacks a theme screen exposes for listing, loading state, selection and retry.
 */
package unnamed

interface ThemeView {
    fun showThemes(themes: Array<Theme>)
    fun setLoading(status: Boolean)
    fun showTheme(theme: Theme)
    fun onRetry()
}
