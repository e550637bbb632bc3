package unnamed

import com.galtetor.app.App
import com.galtetor.core.endpoints.sharing.SharedVaultApi

/**
 * Defaults are read from App at construction unless the caller passes its own instances.
 */
abstract class SharedVaultPresenter(
    val sharedVaultApi: SharedVaultApi = App.session.sharedVaultApi,
    val accountManifests: AccountManifestRepository = App.accountStore.accountManifests(),
    val mediaManifests: MediaManifests = App.session.mediaManifests(),
    val analytics: Analytics2 = App.appConfig
) : Presenter<BaseVaultView>() {

    abstract fun applyText(text: CharSequence?)

    /**
     * Null, empty or whitespace-only text disables; nothing happens without an attached view.
     */
    open fun onTextChanged(text: CharSequence?) = view()?.setEnabled(!text.isNullOrBlank())

    open fun close() = view()?.finish()
}
