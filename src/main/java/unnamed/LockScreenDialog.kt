/*
 * Shows a full-screen lock-screen dialog whose content view comes from subclasses in onCreate and
 * then receives the dialog's show, dismiss and back-press events. A window styler is built lazily
 * on the first getPresenter call. The class keeps dismiss handling for itself: the public listener
 * setter throws, and config's onDismiss runs after the content view's onStart.
 */
package unnamed

import android.content.DialogInterface
import android.os.Bundle
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDialog

abstract class LockScreenDialog<V : InputFlowView, C : DialogConfig,
		P : LockScreenPresenter<V, C>>(activity: AppCompatActivity, config: DialogConfig) :
	AppCompatDialog(activity, ThemeResources.lockScreenTheme), DismissibleDialog {

	private val activity: AppCompatActivity
	open val config: DialogConfig = config
	private val presenterLazy: Lazy<WindowStyler>
	/**
	 * Set in onCreate, so calling hideContent before then throws
	 * UninitializedPropertyAccessException.
	 */
	lateinit var pvBaseLockScreenContentView: BaseLockScreenContentView<V, C, P>

	init {
		this.activity = activity
		presenterLazy = LazyFactory.createSynchronizedLazy{ createPresenter() }
	}

	fun getPresenter(): WindowStyler {
		return presenterLazy.value
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		pvBaseLockScreenContentView = createContentView()
		pvBaseLockScreenContentView.dialog = this
		setContentView(pvBaseLockScreenContentView.createView())
		setOnShowListener { onDialogShow()}
		// Calls super because this class's own override always throws.
		super.setOnDismissListener { onDialogDismiss() }
		// This callback is enabled, so a back press resets the presenter instead of dismissing the
		// dialog.
		onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
			override fun handleOnBackPressed() {
				pvBaseLockScreenContentView.resetPresenter()
			}
		})
	}

	override fun onAttachedToWindow() {
		super.onAttachedToWindow()
		window?.let {
			it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
			if (isR()) {
				// Turns off the contrast the system enforces on the navigation bar.
				it.setNavigationBarContrastEnforced(false)
			}
		}
	}


	abstract fun createContentView():   BaseLockScreenContentView<V, C, P>

	private fun createPresenter(): WindowStyler {
		return WindowStyler(this)
	}

	open fun onPause() {

	}

	fun hideContent(onAnimationEnd: () -> Unit) {
		pvBaseLockScreenContentView.animateCircularReveal(onAnimationEnd)
	}

	private fun onDialogShow() {
		pvBaseLockScreenContentView.onAttachView()
	}

	private fun onDialogDismiss() {
		pvBaseLockScreenContentView.onStart()
		config.onDismiss?.invoke(this)
	}

	override fun setOnDismissListener(listener: DialogInterface.OnDismissListener?) {
		throw IllegalStateException("Needed internally!")
	}
}
