/*
 * Builds and controls a dialog with one text field, a title, a message and up to two buttons.
 * Builder setters store values, and build() applies them to an inflated binding. build() then
 * wraps the binding in an AlertDialog and routes every listener through the companion functions.
 * When the dialog is shown, the field takes focus and the keyboard is requested 50 ms later. A
 * positive click reads the text, trims it if set, passes it to the callback and dismisses only
 * when autoDismiss is set. After build, the InputDialog can show, dismiss and change the message,
 * the positive label or the error.
 */
package unnamed

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.annotation.StringRes

/**
 * The constructor is private, so instances come only from Builder.build().
 */
class InputDialog private constructor(val dialog: Dialog, private val binding: DialogInputBinding) {

    /**
     * The manager is looked up from the binding's context on first use, which is the first
     * dismiss().
     */
    private val inputMethodManager: InputMethodManager by createSynchronizedLazy {
        binding.root.context.getInputMethodManager()
    }

    fun show() {
        dialog.showSafely()
    }

    fun clearInput() {
        binding.inputEditText.setText("")
    }

    fun dismiss() {
        // The keyboard is hidden before dismissing, using the field's window token.
        inputMethodManager.hideSoftInputFromWindow(binding.inputEditText.windowToken, 0)
        dialog.dismissSafely()
    }

    /**
     * Only the label changes. A button left hidden at build time because positiveText was null
     * stays hidden.
     */
    fun setPositiveText(@StringRes textRes: Int) {
        binding.buttonPositive.text = dialog.context.getString(textRes)
    }

    fun setMessage(message: String) {
        binding.message.text = message
    }

    fun showInputError(error: String?) {
        binding.inputLayout.setError(error)
    }

    /**
     * Each setter returns this for chaining, and setters may be called in any order before
     * build(). Most values are copied into views at build time. trimInput, autoDismiss,
     * positiveCallback and inputValidator are read from the builder when a click or text change
     * happens, so changing them later affects dialogs already built.
     */
    class Builder(val context: Context) {

        companion object {

            /**
             * This is the default positive callback, and it discards the input.
             */
            fun ignoreInput(it: String) {
            }

            /**
             * Focus is requested right away. The keyboard request is posted 50 ms later on the
             * field itself.
             */
            fun onDialogShown(builder: Builder, binding: DialogInputBinding, dialogInterface: DialogInterface) {
                binding.inputEditText.requestFocus()
                binding.inputEditText.postDelayed({ showKeyboard(builder, binding) }, 50)
            }

            fun showKeyboard(builder: Builder, binding: DialogInputBinding) {
                val inputMethodManager = builder.context.getInputMethodManager()
                inputMethodManager.showSoftInput(binding.inputEditText, 0)
            }

            /**
             * A null text becomes "". With trimInput set, "  abc " becomes "abc". The callback
             * runs even for empty input or input the validator rejects, because the validator only
             * gates the button when mandatory is set. When autoDismiss is false, the caller must
             * dismiss.
             */
            fun onPositiveClick(binding: DialogInputBinding, builder: Builder, dialog: InputDialog, it: View) {
                var input = binding.inputEditText.text?.toString() ?: ""
                if (builder.trimInput) {
                    input = input.trim()
                }
                builder.positiveCallback(input)
                if (builder.autoDismiss) {
                    dialog.dismiss()
                }
            }

            /**
             * The negative button always dismisses, whatever autoDismiss is set to.
             */
            fun onNegativeClick(dialog: InputDialog, it: View) {
                dialog.dismiss()
            }

            /**
             * Every editor action, including the keyboard's done key, only hides the keyboard. It
             * returns true so the action is consumed and nothing is submitted.
             */
            fun onEditorAction(builder: Builder, binding: DialogInputBinding, v: TextView, actionId: Int, keyEvent: KeyEvent?): Boolean {
                val inputMethodManager = builder.context.getInputMethodManager()
                inputMethodManager.hideSoftInputFromWindow(binding.inputEditText.windowToken, 0)
                return true
            }

        }

        fun setTrimInput(shouldTrimInput: Boolean): Builder {
            trimInput = shouldTrimInput
            return this
        }

        fun setNegativeText(@StringRes textRes: Int): Builder {
            negativeText = context.getString(textRes)
            return this
        }

        fun setPositiveButton(@StringRes textRes: Int, onClick: (String) -> Unit): Builder {
            positiveText = context.getString(textRes)
            positiveCallback = onClick
            return this
        }

        fun setTitle(@StringRes titleRes: Int): Builder {
            title = context.getString(titleRes)
            return this
        }

        fun setAutoDismiss(autoDismiss: Boolean): Builder {
            this.autoDismiss = autoDismiss
            return this
        }

        private var trimInput = false
        private var autoDismiss = false

        fun setTitle(title: String): Builder {
            this.title = title
            return this
        }

        private var title: String? = null
        private var message: String? = null

        fun setMessage(message: String): Builder {
            this.message = message
            return this
        }

        private var inputHint: String? = null

        fun setInputHint(inputHint: String): Builder {
            this.inputHint = inputHint
            return this
        }

        private var positiveText: String? = null
        private var negativeText: String? = null
        private var positiveCallback: (String) -> Unit = { ignoreInput(it) }
        /**
         * When true, build() disables the positive button and adds a watcher that re-enables it
         * for valid input.
         */
        private var mandatory = false

        fun setMessage(@StringRes messageRes: Int): Builder {
            message = context.getString(messageRes)
            return this
        }

        fun setInputHint(@StringRes inputHintRes: Int): Builder {
            inputHint = context.getString(inputHintRes)
            return this
        }

        /**
         * The input type defaults to plain text and is applied after the watcher is added.
         */
        private var inputType: Int = InputType.TYPE_CLASS_TEXT

        fun setInputType(inputType: Int): Builder {
            this.inputType = inputType
            return this
        }

        /**
         * The validator accepts everything by default and is consulted only by the mandatory
         * watcher.
         */
        private var inputValidator = { it: String -> true }

        fun setInputValidator(block: (String) -> Boolean): Builder {
            this.inputValidator = block
            return this
        }

        /**
         * This is preset text for the field, and the cursor is placed after it.
         */
        private var inputValue = ""

        fun setInputValue(value: String): Builder {
            inputValue = value
            return this
        }

        fun setMandatory(isMandatory: Boolean): Builder {
            this.mandatory = isMandatory
            return this
        }

        fun build(): InputDialog {
            val layoutInflater = LayoutInflater.from(context)
            val binding = DialogInputBinding.inflate(layoutInflater)
            // The title is assigned even when null. Unlike the message and the buttons, it has no
            // visibility toggle.
            binding.title.text = title
            binding.inputLayout.setHint(inputHint)
            binding.message.text = message
            // The message and each button are hidden when their text is null.
            binding.message.setVisible(message != null)
            binding.buttonPositive.text = positiveText
            binding.buttonPositive.setVisible(positiveText != null)
            binding.buttonNegative.text = negativeText
            binding.buttonNegative.setVisible(negativeText != null)

            // While mandatory, positive stays disabled until the input is non-empty and valid. The
            // watcher is added before the setText below, so a preset value enables the button at
            // once.
            if (mandatory) {
                binding.buttonPositive.isEnabled = false
                binding.inputEditText.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    }

                    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                        var input = s.toString()
                        if (trimInput) {
                            input = input.trim()
                        }
                        // With trimInput set, "   " trims to "" and the button stays disabled.
                        // "ab" enables it only if inputValidator("ab") returns true.
                        val hasInput = input.isNotEmpty() && inputValidator(input)
                        binding.buttonPositive.isEnabled = hasInput
                    }

                    override fun afterTextChanged(s: Editable?) {
                    }
                })
            }
            binding.inputEditText.inputType = inputType
            binding.inputEditText.setText(inputValue)
            // For a preset of "abc", the cursor lands at index 3, the end of the text.
            binding.inputEditText.setSelection(inputValue.length)
            val dialog = AlertDialogBuilder(context)
                    .setView(binding.root)
                    .create()

            dialog.setOnShowListener {
                onDialogShown(this, binding, it)
            }

            // The wrapper is created before the click listeners are set, so they can dismiss
            // through it.
            val inputDialog = InputDialog(dialog, binding)

            binding.buttonPositive.setOnClickListener {
                onPositiveClick(binding, this, inputDialog, it)
            }

            binding.buttonNegative.setOnClickListener {
                onNegativeClick(inputDialog, it)
            }

            binding.inputEditText.setOnEditorActionListener { v, actionId, keyEvent ->
                onEditorAction(this, binding, v, actionId, keyEvent)
            }

            return inputDialog
        }
    }
}
