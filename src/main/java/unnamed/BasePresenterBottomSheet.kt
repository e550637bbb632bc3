/*
 * Bottom-sheet dialog whose presenter is built on first read of `presenter` and is tied to the
 * dialog's window. Attaching the dialog to the window attaches it as the presenter's view, and
 * detaching from the window detaches it. The presenter receives an ActivityNavigator for the host
 * activity before it is first returned.
 */
package unnamed

import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.bottomsheet.BottomSheetDialog

abstract class BasePresenterBottomSheet<
		V : BaseView2,
		P : BasePresenter2<V>
		>(val activity: AppCompatActivity) : BottomSheetDialog(activity), BaseView2 {

	/**
	 * Deferring createPresenter to first access, rather than calling it from this base
	 * constructor, lets it use subclass properties that are not yet initialized while this
	 * constructor runs.
	 */
	private val presenterLazy = LazyFactory.createSynchronizedLazy({
		val presenter = createPresenter()
		presenter.setEnabler(ActivityNavigator(activity))
		return@createSynchronizedLazy presenter
	})

	val presenter: P get() = presenterLazy.value

	abstract fun createPresenter(): P

	@Suppress("UNCHECKED_CAST")
	override fun onAttachedToWindow() {
		super.onAttachedToWindow()
		// Every subclass implements its own view type V.
		this.presenter.attachViewIfChanged(this as V)
	}

	override fun onDetachedFromWindow() {
		super.onDetachedFromWindow()
		this.presenter.detachView()
	}

}
