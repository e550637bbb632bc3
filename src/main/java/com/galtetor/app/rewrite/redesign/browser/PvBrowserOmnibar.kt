/*
 * A ConstraintLayout address bar that keeps the current page url and shows the getHostOrUrl form
 * of it while unfocused. On focus it shows the full url with all text selected, or an empty field
 * in search mode. The single action icon switches between clear and refresh according to focus and
 * text. The fields url, searchEnabled and searchEngine are shared by the focus handlers, the
 * display code and the long-press copy/paste menu. Refresh, search-engine taps and paste-and-go go
 * to listeners set from outside, and typed text is not submitted from here.
 */
package com.galtetor.app.rewrite.redesign.browser

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import androidx.constraintlayout.widget.ConstraintLayout
import unnamed.ActionMenuPopup
import unnamed.DrawableIds
import unnamed.MenuIds
import unnamed.OmnibarBinding
import unnamed.ResourceIds
import unnamed.ViewIds
import unnamed.getHostOrUrl

class PvBrowserOmnibar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val binding = OmnibarBinding.inflate(LayoutInflater.from(context), this)

    /**
     * This is the last value passed to setUrl. Its display form fills the field whenever the field
     * is unfocused, and the menu copies it when there is no focus.
     */
    private var url: String = ""

    private var onRefreshClickListener: (() -> Unit)? = null

    private var onUrlSubmitListener: ((String) -> Unit)? = null

    private var onSearchEngineClickListener: (() -> Unit)? = null

    /**
     * The clipboard service is looked up only on the first copy or paste.
     */
    private val clipboard by lazy { context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager }

    private var searchEngine: String = "google"
    /**
     * When true, gaining focus empties the field instead of loading url, and the text stays
     * start-aligned.
     */
    private var searchEnabled: Boolean = false

    init {
        bindListeners()
    }

    /**
     * Exposes the underlying EditText so callers can reach the field directly.
     */
    val inputField: EditText get() = binding.omnibarInput

    fun setUrl(url: String) {
        this.url = url
        // While the user is editing, the url is only stored and not written into the field, so
        // typed text is not overwritten. The stored url appears through showUrl on the next focus
        // loss.
        if (!binding.omnibarInput.hasFocus()) {
            showUrl()
        }
    }

    fun setOnRefreshClickListener(listener: () -> Unit) {
        onRefreshClickListener = listener
    }

    fun setOnSearchEngineClickListener(listener: () -> Unit) {
        onSearchEngineClickListener = listener
    }

    fun setOnUrlSubmitListener(listener: (String) -> Unit) {
        onUrlSubmitListener = listener
    }

    /**
     * In search mode the engine icon and the "Search" hint are shown. Otherwise the text is
     * centred only while unfocused, which matches the gravity that showUrl and onFocusGained
     * apply.
     */
    fun updateSearchMode(enabled: Boolean, engine: String) {
        searchEnabled = enabled
        searchEngine = engine
        if (enabled) {
            binding.searchEngineIcon.visibility = View.VISIBLE
            setSearchEngine(engine)
            binding.omnibarInput.hint = "Search"
            binding.omnibarInput.gravity = Gravity.START or Gravity.CENTER_VERTICAL
        } else {
            binding.searchEngineIcon.visibility = View.GONE
            binding.omnibarInput.hint = ""
            binding.omnibarInput.gravity = if (binding.omnibarInput.hasFocus()) {
                Gravity.START or Gravity.CENTER_VERTICAL
            } else {
                Gravity.CENTER
            }
        }
    }

    private fun bindListeners() {
        binding.omnibarInput.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus -> onFocusChanged(v, hasFocus) }

        binding.omnibarInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Each edit only re-evaluates the action icon, because clear versus refresh depends on
            // whether the field has text.
            override fun afterTextChanged(s: Editable?) = handleTextChanged()
        })

        binding.omnibarActionIcon.setOnClickListener { onActionClick(it) }
        binding.searchEngineIcon.setOnClickListener { onSearchEngineClick(it) }
        binding.omnibarInput.setOnLongClickListener { onLongClick(it) }
    }

    private fun onFocusChanged(v: View, hasFocus: Boolean) {
        if (hasFocus) {
            onFocusGained()
        } else {
            showUrl()
        }
    }

    private fun handleTextChanged() {
        updateActionIcon()
    }

    private fun onActionClick(v: View) {
        // This condition is the same one that makes updateActionIcon show the clear icon, so a tap
        // on the clear icon empties the field. In every other state the tap is a refresh.
        if (binding.omnibarInput.hasFocus() && binding.omnibarInput.text.isNotEmpty()) {
            binding.omnibarInput.setText("")
        } else {
            onRefreshClickListener?.invoke()
        }
    }

    private fun onSearchEngineClick(v: View) {
        onSearchEngineClickListener?.invoke()
    }

    private fun onLongClick(v: View): Boolean {
        showOverflowMenu()
        return true
    }

    fun setSearchEngine(engine: String) {
        searchEngine = engine

        // Any engine name not matched here, including the initial "google", gets the default icon.
        val iconRes =
            when (engine) {
                "duckduckgo" -> DrawableIds.icSearchEngineDuckDuckGo
                "bing" -> DrawableIds.icSearchEngineBing
                "yahoo" -> DrawableIds.icSearchEngineYahoo
                else -> DrawableIds.icSearchEngineDefault
            }

        binding.searchEngineIcon.setImageResource(iconRes)
    }

    private fun onFocusGained() {
        if (searchEnabled) {
            binding.omnibarInput.setText("")
        } else {
            binding.omnibarInput.setText(url)
            // post defers selectAll until the current focus event and setText have finished.
            binding.omnibarInput.post { selectAllText() }
        }
        binding.omnibarInput.gravity = Gravity.START or Gravity.CENTER_VERTICAL
        updateActionIcon()
    }

    private fun selectAllText() {
        binding.omnibarInput.selectAll()
    }

    private fun showOverflowMenu() {
        val popupMenu = ActionMenuPopup(context, binding.omnibarInput)
        popupMenu.inflateMenu(MenuIds.omnibarMenu)
        popupMenu.setOnMenuCreateListener { prepareMenu(it) }
        popupMenu.setOnMenuItemClickListener { onMenuItemSelected(it) }
        popupMenu.showAtLocation()
    }

    private fun prepareMenu(menu: Menu) {
        // While editing, the menu works on the typed text rather than the stored url.
        val currentUrl = if (binding.omnibarInput.hasFocus()) {
            binding.omnibarInput.text.toString()
        } else {
            url
        }

        val omnibarCopy = menu.findItem(ViewIds.copyUrl)
        omnibarCopy?.isEnabled = currentUrl.isNotBlank() && !currentUrl.startsWith("ks://")
    }

    private fun onMenuItemSelected(menuItem: MenuItem): Boolean =
        when (menuItem.itemId) {
            ViewIds.copyUrl -> {
                val clip =
                    ClipData.newPlainText(
                            "URL",
                            if (binding.omnibarInput.hasFocus()) binding.omnibarInput.text.toString() else url
                        )
                clipboard.setPrimaryClip(clip)
                true
            }
            ViewIds.pasteUrl -> {
                // Focus is requested before the text is set. If gaining focus happened afterwards,
                // onFocusGained would replace the pasted text with url or an empty string.
                binding.omnibarInput.requestFocus()
                val clip = clipboard.getPrimaryClip()
                if (clip != null && clip.itemCount > 0) {
                    val text = clip.getItemAt(0).text?.toString() ?: ""
                    binding.omnibarInput.setText(text)
                    // The caret goes to the end of the pasted text, and posting it runs the move
                    // after the focus handling has completed.
                    binding.omnibarInput.post { binding.omnibarInput.setSelection(text.length) }
                }
                true
            }
            ViewIds.pasteAndGo -> {
                // Paste-and-go leaves the field untouched and submits the clipboard text directly.
                // A clip item without text submits an empty string.
                val clip = clipboard.getPrimaryClip()
                if (clip != null && clip.itemCount > 0) {
                    val url = clip.getItemAt(0).text?.toString() ?: ""
                    onUrlSubmitListener?.invoke(url)
                }
                true
            }
            else -> false
        }

    private fun showUrl() {
        val displayUrl = getHostOrUrl(url)
        binding.omnibarInput.setText(displayUrl)
        binding.omnibarInput.gravity = if (searchEnabled) Gravity.START or Gravity.CENTER_VERTICAL else Gravity.CENTER
        updateActionIcon()
    }

    private fun updateActionIcon() {
        if (binding.omnibarInput.hasFocus() && binding.omnibarInput.text.isNotEmpty()) {
            binding.omnibarActionIcon.setImageResource(DrawableIds.icClear)
            binding.omnibarActionIcon.contentDescription = context.getString(ResourceIds.clearDescription)
        } else {
            binding.omnibarActionIcon.setImageResource(DrawableIds.icRefresh)
            binding.omnibarActionIcon.contentDescription = context.getString(ResourceIds.refreshDescription)
        }
        // The icon is made visible in both branches, so it is never left hidden.
        binding.omnibarActionIcon.visibility = View.VISIBLE
    }
}
