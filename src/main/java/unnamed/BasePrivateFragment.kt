/*
 * Abstract fragment base that pushes its attach and detach events into a replaying event subject
 * and lets Rx streams bind to that subject through lifecycleProvider. Every navigation and context
 * helper works through the host activity. The activity helpers cast the host to PrivateActivity,
 * so a fragment hosted by any other activity fails on those calls. Subclasses override the no-op
 * enter, exit and menu hooks.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.github.clans.fab.FloatingActionMenu
import com.galtetor.app.base.view.PrivateActivity
import com.trello.rxlifecycle2.LifecycleTransformer
import com.trello.rxlifecycle2.RxLifecycle
import io.reactivex.subjects.BehaviorSubject

abstract class BasePrivateFragment: HostedFragment(), ContextIntentRunner {
    /**
     * A BehaviorSubject replays the latest event to each new subscriber, so a stream bound after
     * attach still sees ATTACH.
     */
    private val lifecycleSubject: BehaviorSubject<FragmentLifecycleEvent> = BehaviorSubject.create()

    // Binds streams until the LIFECYCLE event is emitted
    val lifecycleProvider = object : LifecycleBinder<FragmentLifecycleEvent> {
        override fun <T> bind(): LifecycleTransformer<T> {
            return RxLifecycle.bind(lifecycleSubject, FragmentLifecycleEvent.LIFECYCLE)
        }
    }

    /**
     * No-op by default so subclasses override only the hooks they need.
     */
    open fun onEnter() {}

    open fun onExit() {}

    open fun onBindMenu(menu: FloatingActionMenu) {}

    /**
     * Throws when the host is absent or is not a PrivateActivity.
     */
    val privateActivity: PrivateActivity
        get() = getHostActivity() as PrivateActivity

    override fun onAttach() {
        super.onAttach()
        // ATTACH is emitted only after super.onAttach has run.
        lifecycleSubject.onNext(FragmentLifecycleEvent.ATTACH)
    }

    override fun onDetach() {
        // DETACH is emitted before super.onDetach runs, so bound streams get the event while the
        // fragment is still attached.
        lifecycleSubject.onNext(FragmentLifecycleEvent.DETACH)
        super.onDetach()
    }

    /**
     * The block receives the host activity as its Context; the !! throws if the fragment has no
     * host.
     */
    public override fun launchIntent(block: (Context) -> Intent) {
        (getHostActivity() as PrivateActivity).startActivity(block(getHostActivity()!!))
    }

    override fun startActivityWithOptions(i: Intent, bundle: Bundle?) {
        (getHostActivity() as PrivateActivity).startActivity(i, bundle)
    }

    override fun startActivityForResultWithOptions(intent: Intent, requestCode: Int, options: Bundle?) {
        (getHostActivity() as PrivateActivity).startActivityForResult(intent, requestCode, options)
    }

    public override fun <T> runInContext(block: (Context) -> T): T {
        // Returns whatever the block returns, computed against the host activity, and throws if
        // none is attached.
        return block(getHostActivity()!!)
    }

    override fun startActivity(intent: Intent) {
        (getHostActivity() as PrivateActivity).startActivity(intent)
    }

    override fun startActivityForResult(intent: Intent, requestCode: Int) {
        (getHostActivity() as PrivateActivity).startActivityForResult(intent, requestCode)
    }

}
