/*
 * ServiceBase extension that exposes a session store, a scheduler and a repository.
 */
package unnamed

interface ServiceHost : ServiceBase {
    fun getSessionStore(): DeclarationScope
    fun getScheduler(): lk0
    fun getRepository(): ContentSource
}
