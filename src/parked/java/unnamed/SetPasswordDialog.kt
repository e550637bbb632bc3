/*
 * Bottom sheet dialog that inflates its layout, sends continue clicks and dismissal to its
 * presenter, and dismisses itself when the presenter calls close.
 */
package unnamed

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowInsetsCompat
import com.galtetor.app.App

internal class SetPasswordDialog(activity: AppCompatActivity) : BasePresenterBottomSheet<ClosableView, SetPasswordPresenter>(activity),
        ClosableView {
    /**
     * Declared before init, so the binding is already set when init reads binding.root.
     */
    val binding = DialogSetPasswordBinding.inflate(layoutInflater)

    init {
        // Passes applyWindowInsets as a callback, so the padding is updated whenever insets
        // arrive.
        BottomSheetHelper.showInBottomSheet(this, binding.root, ::applyWindowInsets)

        with(binding) {
            buttonContinue.setOnClickListener {
                presenter.onContinueClicked()
            }
            setOnDismissListener {
                presenter.onDismissed()
            }
        }
    }

    override fun close() {
        dismiss()
    }

    override fun createPresenter(): SetPasswordPresenter {
        // The presenter receives the app-wide configuration from App.appConfig.
        return SetPasswordPresenter(App.appConfig)
    }

    private fun applyWindowInsets(windowInsets: WindowInsetsCompat) {
        val insets = windowInsets.getInsets(WindowInsetsCompat.Type.f() or WindowInsetsCompat.Type.a())
        // Only the bottom padding of the continue button changes; the other sides are left as they
        // are.
        binding.buttonContinue.updatePadding(bottom = insets.d)
    }
}
