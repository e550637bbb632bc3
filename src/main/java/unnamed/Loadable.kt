package unnamed

/**
 * Declares unload separately from dispose; no call order is enforced here.
 */
interface Loadable {

    fun load()
    fun unload()
    fun dispose()
}
