/*
 * Shows a bottom sheet for viewing and editing one override entry's JSON values. Each key is shown
 * as a label plus an editor picked by the value's runtime type. Edits go into editedJson, and
 * buildJson lays them over the entry's stored values unless edited is set, in which case
 * editedJson alone is the result. bindInfo must run after onCreate inflates the binding. The title
 * marker and save both compare buildJson with the stored values, and save sends the merged object
 * to the presenter only when that comparison or edited shows a change.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.json.JSONException
import org.json.JSONObject

class FeatureFlagEditSheet(context: Context, var info: SwitchboardOverrideInfo, val presenter: FeatureFlagsPresenter) : BottomSheetDialog(context) {

    private lateinit var viewBinding: SheetEditBinding
    /**
     * Set once the whole object is replaced through the JSON dialog; from then on buildJson
     * ignores stored values and hasChanges reports true.
     */
    var edited: Boolean = false
    /**
     * Captured from the entry given to the constructor; save always writes under this key, even if
     * bindInfo later swaps info.
     */
    val key = info.key
    /**
     * Per-key overrides collected from the field editors or the JSON dialog; a later put for the
     * same key overwrites the earlier one.
     */
    var editedJson: JSONObject = JSONObject()

    enum class ValueType {
        STRING,
        NUMBER,
        BOOL,
        UNKNOWN,
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewBinding = SheetEditBinding.inflate(layoutInflater)

        setContentView(viewBinding.root)
        bindInfo(info)

        viewBinding.cancelButton.setOnClickListener {
            dismiss()
        }

        viewBinding.resetButton.setOnClickListener {
            // Drops local edits and asks the presenter to remove the stored override for this key.
            editedJson = JSONObject()
            edited = false
            presenter.removeKey(info.key)
        }

        viewBinding.editJsonButton.setOnClickListener {
            // Declared before it is assigned so that the positive-button callback can dismiss the
            // dialog it belongs to.
            lateinit var dialog: InputDialog
            dialog = InputDialog.Builder(context)
                .setTitle("Edit as JSON")
                .setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE)
                .setInputValue(buildJson().toString(2))
                .setPositiveButton(ResourceIds.ok) { updatedJSON ->
                    try {
                        // A parse failure jumps to the catch, which leaves state untouched and
                        // keeps the dialog open so the text can be corrected.
                        editedJson = JSONObject(updatedJSON)
                        // Marking edited makes the parsed object replace the stored values rather
                        // than merge with them, so keys deleted in the text disappear.
                        edited = true
                        bindInfo(info)
                        dialog.dismiss()
                    } catch (e: JSONException) {
                        Toast.makeText(context, "In-valid JSON!", Toast.LENGTH_SHORT).show()
                    }
                }
                .setNegativeText(ResourceIds.cancel)
                .build()

            dialog.show()
        }
    }

    fun hasChanges(): Boolean {
        // Compares the serialized text with the stored values, treating missing stored values as
        // an empty object; edited forces true either way.
        return buildJson().toString() != (info.values ?: JSONObject()).toString() || edited
    }

    fun buildJson(): JSONObject {
        val json = JSONObject()
        // Example: stored {a:1,b:true} with editedJson {b:false} gives {a:1,b:false}; after the
        // JSON dialog sets edited, only editedJson's keys appear.
        if (!edited) {
            info.values?.keys()?.forEach {
                json.put(it, info.values?.get(it))
            }
        }
        editedJson.keys().forEach {
            json.put(it, editedJson.get(it))
        }
        return json
    }

    fun bindInfo(info: SwitchboardOverrideInfo) {
        this.info = info
        updateTitle()
        // The listener is detached before isChecked is set so that restoring the state does not
        // call setFlagEnabled.
        viewBinding.toggle.setOnCheckedChangeListener(null)
        viewBinding.toggle.isChecked = info.isActive

        viewBinding.toggle.setOnCheckedChangeListener { _, isChecked ->
            presenter.setFlagEnabled(info.key, isChecked)
        }

        viewBinding.container.removeAllViews()

        buildJson().keys().forEach {
            viewBinding.container.addView(createLabelView(it))
            val value = buildJson().opt(it)

            // Only Boolean, Int/Long and String values get editors; anything else, such as a
            // Double or a nested object, falls to UNKNOWN.
            val valueType = if (value is Boolean) {
                ValueType.BOOL
            } else if (value is Int || value is Long) {
                ValueType.NUMBER
            } else if (value is String) {
                ValueType.STRING
            } else {
                ValueType.UNKNOWN
            }

            if (value == null) {
                viewBinding.container.addView(createLabelView("null"))
            } else {
                viewBinding.container.addView(createValueView(it, value.toString(), valueType))
            }
        }
    }

    fun save() {
        if (hasChanges()) {
            // Sends the full merged object, not just the edited keys.
            presenter.setFlagValues(key, buildJson())
        }
    }

    fun shouldShowModified() = info.hasOverrides || hasChanges()

    private fun updateTitle() {
        val modified = if (shouldShowModified()) {
            // Appends an HTML-styled marker of two asterisks when the entry already has overrides
            // or unsaved differences exist.
            Html.fromHtml("<span style=\"color:#FF4500;\">**</span>")
        } else ""
        viewBinding.titleView.text = TextUtils.concat(info.key, modified)
    }

    fun createValueView(jsonKey: String, initial: String, type: ValueType): View {
        val view = when (type) {
            ValueType.STRING -> {
                val editText = EditText(context)
                editText.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) { }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        // The listener is attached before setText, so the initial value is written
                        // into editedJson as soon as the view is built; an empty field stores an
                        // empty string.
                        editedJson.put(jsonKey, s?.toString() ?: "")
                        updateTitle()
                    }
                })
                editText.setText(initial)
                editText
            }
            ValueType.NUMBER -> {
                val editText = EditText(context)
                // Here setText runs before the listener is attached, so building the view records
                // nothing.
                editText.setText(initial)
                editText.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) { }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        // Text that doesn't parse as a Long, including an empty field, is stored
                        // as 0L.
                        editedJson.put(jsonKey, s?.toString()?.toLongOrNull() ?: 0L)
                        updateTitle()
                    }
                })
                editText.inputType = InputType.TYPE_CLASS_NUMBER
                editText
            }
            ValueType.BOOL -> {
                val switch = SwitchCompat(context)
                // The value arrives in its toString form, so a Boolean true compares as the string
                // "true".
                switch.isChecked = initial == "true"
                switch.setOnCheckedChangeListener { _, isChecked ->
                    editedJson.put(jsonKey, isChecked)
                    updateTitle()
                }
                switch.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT)
                switch
            }
            ValueType.UNKNOWN -> {
                // Unsupported types are shown as plain text that cannot be edited.
                createLabelView(initial)
            }
        }
        return view
    }

    fun createLabelView(name: String): View {
        val view = TextView(context)
        view.text = name
        return view
    }
}
