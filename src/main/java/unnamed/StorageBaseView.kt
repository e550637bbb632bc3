package unnamed

import android.content.Context
import android.content.Intent
import com.trello.rxlifecycle3.LifecycleProvider
import com.trello.rxlifecycle3.android.ActivityEvent

/** A legacy shared-vault screen as its presenter drives it: its lifecycle and the screens it opens. */
interface StorageBaseView {
    fun getView(): StorageBaseView

    fun lifecycleEvents(): LifecycleProvider<ActivityEvent>

    fun launchIntent(block: (Context) -> Intent)

    fun startActivity(block: Context.() -> Intent) = launchIntent { it.block() }

    fun finish()
}
