/*
 * Bottom sheet that inflates ScreenBinding, shows its root when constructed, forwards done-button
 * clicks to the presenter's onDone, and closes by dismissing itself.
 */
package unnamed

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

class ScreenView2(activity: AppCompatActivity) :
        BasePresenterBottomSheet<CloseableResource, ScreenPresenter>(activity), CloseableResource {

    private val binding = ScreenBinding.inflate(layoutInflater)

    override fun createPresenter() = ScreenPresenter()

    /**
     * This runs after binding is inflated, because property initializers and init blocks execute
     * in declaration order.
     */
    init {
        BottomSheetHelper.showInBottomSheet(this, binding.root)
        binding.doneButton.setOnClickListener { view -> presenter.onDone() }
    }

    override fun close() = dismissSafely(this)
}
