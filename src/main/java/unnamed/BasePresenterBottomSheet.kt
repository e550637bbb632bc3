package unnamed

import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.bottomsheet.BottomSheetDialog

abstract class BasePresenterBottomSheet<
		V : BaseView2,
		P : BasePresenter2<V>
		>(val activity: AppCompatActivity) : BottomSheetDialog(activity), BaseView2 {

	private val presenterLazy = LazyFactory.createSynchronizedLazy({
		val presenter = createPresenter()
		presenter.setEnabler(ActivityNavigator(activity))
		return@createSynchronizedLazy presenter
	})

	val presenter: P get() = presenterLazy.value

	abstract fun createPresenter(): P

	override fun onAttachedToWindow() {
		super.onAttachedToWindow()
		this.presenter.attachViewIfChanged(this)
	}

	override fun onDetachedFromWindow() {
		super.onDetachedFromWindow()
		this.presenter.detachView()
	}

}
