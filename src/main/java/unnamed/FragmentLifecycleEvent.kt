package unnamed

import com.trello.rxlifecycle2.OutsideLifecycleException
import io.reactivex.functions.Function

enum class FragmentLifecycleEvent {
    ATTACH, DETACH;

    companion object {

        /**
         * Maps a lifecycle event to the event that ends it; fails when outside the lifecycle.
         */
        @JvmField
        val LIFECYCLE = Function<FragmentLifecycleEvent, FragmentLifecycleEvent> {
            // ATTACH ends at DETACH. Nothing follows DETACH, so binding after detach throws
            // OutsideLifecycleException.
            when (it) {
                FragmentLifecycleEvent.ATTACH -> FragmentLifecycleEvent.DETACH
                FragmentLifecycleEvent.DETACH -> throw OutsideLifecycleException("Cannot bind to lifecycle when outside of it.")
            }
        }
    }
}
