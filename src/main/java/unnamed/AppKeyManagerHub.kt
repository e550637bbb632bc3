package unnamed

import android.content.Context
import java.io.File

/**
 * The core container of the app (App.accountStore): the account, its manifests and the services
 * around them. Each service is built on first use.
 */
class AppKeyManagerHub(private val context: Context) {

    /** Where the app keeps its own data, such as the manifests of ManifestId. */
    fun appDataDirectory(): File = context.filesDir

    /** The container is read as App.core() as well as App.core. */
    operator fun invoke() = this
}
