/*
 * Names shared dispatchers; main is fetched from MainDispatcherLoader on each access.
 */
package unnamed

object Dispatchers {
    @JvmStatic
    val default: TaskDispatcher = IoScheduler

    @JvmStatic
    val unconfined: TaskDispatcher = UnconfinedDispatcher

    @JvmStatic
    val io: TaskDispatcher = IoDispatcher

    @JvmStatic
    val main: MainThreadDispatcher
        get() = MainDispatcherLoader.mainDispatcher
}
