package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.text.InputType
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.EditText
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog

/**
 * An [AlertDialog.Builder] whose dialog holds a single [EditText] for text input.
 *
 * @property setTitle Sets the title
 * @property setMessage Sets the message
 * @property create An AlertDialog, inflated with [inputField] - an [EditText] suitable for text input.
 * @param context A context that this dialog will execute with.
 */
class TextInputDialogBuilder(context: Context) : AlertDialog.Builder(context) {

    /**
     * Reflects only setInitialText and sets the positive button when the dialog shows; after that
     * the text watcher decides.
     */
    private var inputValid = false
    private var requireInput = false
    @SuppressLint("InflateParams")
    val inputField = LayoutInflater.from(context).inflate(LayoutIds.textInput, null)
            as EditText

    /**
     * These overrides narrow the return type so chained calls keep access to methods such as
     * makePassword and requireNonEmpty.
     */
    override fun setTitle(title: CharSequence?): TextInputDialogBuilder {
        super.setTitle(title)
        return this
    }

    override fun setTitle(stringResId: Int): TextInputDialogBuilder {
        super.setTitle(stringResId)
        return this
    }

    override fun setMessage(messageResId: Int): TextInputDialogBuilder {
        super.setMessage(messageResId)
        return this
    }

    override fun setMessage(message: CharSequence?): TextInputDialogBuilder {
        super.setMessage(message)
        return this
    }

    override fun create(): AlertDialog {
        val dialog = super.create()
        val dialogContext = dialog.context
        // 15 dp in the dialog's context; at density 2.0 that is 30 px on each side.
        val padding = ContextUtils.dpToPx(dialogContext, 15f).toInt()
        dialog.setView(inputField, padding, padding,
                padding, padding)

        // Focus plus SOFT_INPUT_STATE_VISIBLE opens the keyboard when the dialog appears.
        inputField.requestFocus()
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        // requireNonEmpty must be called before create to take effect.
        if (requireInput) {
            // Buttons exist only once the dialog is shown, so the initial state is set here; a
            // positive button must have been added.
            dialog.setOnShowListener { updatePositiveButton(dialog, it) }
            inputField.addTextChangedListener(object : SimpleTextWatcher {
                override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {
                    // Whitespace-only text counts as blank and disables the button.
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled = text.isNotBlank()
                }
            })
        }
        return dialog
    }

    /**
     * Changes the input EditText to a password field.
     */
    fun makePassword(): TextInputDialogBuilder {
        // Replaces the whole input type; the password variation masks the text.
        inputField.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        return this
    }

    /**
     * Sets the text shown in the input field. This is NOT a hint.
     * @param initialValue A default value for the field.
     */
    fun setInitialText(initialValue: String): TextInputDialogBuilder {
        inputField.setText(initialValue)
        inputValid = initialValue.isNotBlank()
        return this
    }

    private fun updatePositiveButton(dialog: AlertDialog, dialogInterface: DialogInterface) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled = inputValid
    }

    /**
     * Keeps the positive button disabled while the input is blank.
     */
    fun requireNonEmpty(): TextInputDialogBuilder {
        requireInput = true
        return this
    }

    /**
     * @param text The text to be shown on the button.
     * @param callback Invoked with the entered text, the input field and the dialog.
     */
    fun addPositiveButton(@StringRes text: Int,
                          callback: ((String, EditText, DialogInterface) -> Unit)?):
            TextInputDialogBuilder {
        setPositiveButton(text) { dialogInterface, _ ->
            callback?.invoke(inputField.text.toString(), inputField, dialogInterface)
        }
        return this
    }

    /**
     * @param text The button text
     * @param callback Invoked when the button is pressed.
     */
    fun addNegativeButton(@StringRes text: Int,
                          callback: (() -> Unit)? = null): TextInputDialogBuilder {
        setNegativeButton(text) { _, _ -> callback?.invoke() }
        return this
    }

    /** The names the rewrite screens chain: the dialog always holds its input field. */
    fun withTextInput(): TextInputDialogBuilder = this

    fun withInput(): TextInputDialogBuilder = this

    fun withPasswordInput(): TextInputDialogBuilder = makePassword()

    fun withText(text: String): TextInputDialogBuilder = setInitialText(text)

    fun positive(@StringRes text: Int, callback: ((String, EditText, DialogInterface) -> Unit)?): TextInputDialogBuilder =
            addPositiveButton(text, callback)

    fun withPositiveButton(@StringRes text: Int, callback: ((String, EditText, DialogInterface) -> Unit)?): TextInputDialogBuilder =
            addPositiveButton(text, callback)

    fun withNegativeButton(@StringRes text: Int): TextInputDialogBuilder = addNegativeButton(text)

    /** A hint shown in the empty input field. */
    fun setInputHint(@StringRes hint: Int): TextInputDialogBuilder = apply { inputField.setHint(hint) }
}

/** The rewrite screens' name for the text input dialog. */
typealias DialogBuilder = TextInputDialogBuilder
