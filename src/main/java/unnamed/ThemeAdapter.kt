/*
 * Shows app themes as checkable color buttons in a RecyclerView and reports clicks through
 * onThemeSelected. Both the themes and selectedTheme setters issue their own change notifications,
 * so callers only assign them. A click does not change the selection itself; the callback's owner
 * must set selectedTheme to move the check.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.galtetor.app.rewrite.redesign.settings.appearance.PvThemeButton

class ThemeAdapter(private val context: Context, private val onThemeSelected: (AppTheme) -> Unit): RecyclerView.Adapter<ThemeAdapter.ThemeViewHolder>() {
  var themes: Array<AppTheme> = emptyArray()
      set(value) {
        // Assigning an array with equal contents does nothing, avoiding a needless full rebind.
        if (!field.contentEquals(value)) {
          // A selection missing from the new list is cleared first; that notification still uses
          // old positions, but notifyDataSetChanged then rebinds every row.
          if (!value.contains(selectedTheme)) {
            selectedTheme = null
          }
          field = value
          notifyDataSetChanged()
        }
      }

  var selectedTheme: AppTheme? = null
      set(value) {
        if (field != value) {
          // Both the old and new selected rows are rebound so only one shows checked; a theme
          // absent from the list (index -1) is skipped. The rebind happens on a later layout pass,
          // when the field already holds the new value.
          field?.let { theme ->
            val position = themes.indexOf(theme)
            if (position >= 0) {
              notifyItemChanged(position)
            }
          }
          value?.let { theme ->
            val position = themes.indexOf(theme)
            if (position >= 0) {
              notifyItemChanged(position)
            }
          }
          field = value
        }
      }

  override fun getItemCount(): Int = themes.size

  override fun onBindViewHolder(holder: ThemeViewHolder, position: Int) {
    holder.bind(themes[position])
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThemeViewHolder {
    val binding = ThemeButtonBinding.inflate(LayoutInflater.from(context), parent, false)
    return ThemeViewHolder(binding)
  }

  inner class ThemeViewHolder(viewBinding: ThemeButtonBinding) : RecyclerView.ViewHolder(viewBinding.root) {
    private val themeButton: PvThemeButton = viewBinding.themeButton
    private var theme: AppTheme? = null

    init {
      // Set once per holder and reads the theme from its latest bind, so a recycled holder reports
      // its current theme and a holder not yet bound reports nothing.
      themeButton.setOnClickListener { theme?.let(onThemeSelected) }
    }

    fun bind(theme: AppTheme) {
      this.theme = theme
      // Reads the adapter's selectedTheme, which is why this holder is an inner class.
      themeButton.checked = selectedTheme == theme
      themeButton.context.let { themeButton.color = theme.getPrimaryColor(it) }
    }
  }
}
