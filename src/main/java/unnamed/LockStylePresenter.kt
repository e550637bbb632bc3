/*
 * Presents lock styles for the configured lock type. It loads the account manifest and the style
 * list together, shows them with the selected style, and saves a selection to the lock
 * preferences, gating premium styles behind PIN_THEMES. selectedStyleId tracks the style shown and
 * savedStyleId the one stored, and the view's auto-lock control is enabled only while the two
 * differ. Custom images are copied to a file and then opened on a separate screen whose result
 * marks "custom" as selected.
 */
package unnamed

import android.net.Uri

class LockStylePresenter(private val lockScreenSettings: LockPreferences,
                         private val lockStylesRepository: BackgroundRepository,
                         private val tooltipManager: TooltipManager,
                         private val accountManifestRepository: AccountManifestLoader,
                         private val analytics: AnalyticsDispatcher,
                         private val from: String): BasePresenter2<KeyboardLockView>(), ActionListener {
    /**
     * True from the start of an import until the copy succeeds or fails, so a view attached in
     * between shows progress again.
     */
    private var customImagePending = false
    private var initialized = false
    private val lockScreenId: LockType = lockScreenSettings.lockType

    /**
     * Falls back to "default" when no style is stored; savedStyleId starts equal, so no change is
     * pending at first.
     */
    private var selectedStyleId = lockScreenSettings.lockStyle ?: "default"
    private var savedStyleId: String = selectedStyleId

    override fun start() {
        super.start()
        analytics.trackEvent(AnalyticsEvents.lockStyleFeatureView, "source" to from)
    }

    override fun onCancel() {
        view?.show()
    }

    override fun attachView(view: KeyboardLockView) {
        super.attachView(view)

        // Loads the manifest, then the style list, and pairs them so that one callback sees both.
        val loadAccountAndStyleObservable = accountManifestRepository.manifestV2Single()
                .flatMap { accountManifest ->
                    lockStylesRepository.listBackgrounds().map { lockStyles ->
                        accountManifest to lockStyles
                    }
                }

        subscribeSingleTracked(loadAccountAndStyleObservable, disposables) {
            val (accountManifest, lockStyles) = it
            // An id missing from the list falls back to the repository default, and the id is
            // rewritten to match.
            var selectedStyle = lockStyles.find { it.id == selectedStyleId } ?: lockStylesRepository.getDefault()
            selectedStyleId = selectedStyle.id

            // Prevent initial load of a premium lock style if premium is not available
            if (!initialized && selectedStyle.isPremium && !accountManifest.getProfileRecord().hasFeature(PremiumFeature2.PIN_THEMES, true)) {
                selectedStyleId = "default"
                savedStyleId = "default"
                selectedStyle = lockStylesRepository.getDefault()
            }

            view.showLockStyles(lockScreenId, lockStyles, selectedStyleId)
            view.setLockStyle(lockScreenId, selectedStyle)
            view.setAutoLockEnabled(selectedStyleId != savedStyleId)
            initialized = true
        }

        if (customImagePending) {
            view.setProgressVisible(true)
        }

        tooltipManager.markDismissed("lock_styles", "settings")
    }

    /**
     * Saves the current selection. For premium styles the save block is handed to requirePremium
     * rather than run directly.
     */
    fun loadSelectedStyle() {
        subscribeSingleTracked(lockStylesRepository.getBackground(selectedStyleId), disposables) { lockStyle ->
            val doSave = {
                view?.setAutoLockEnabled(false)
                lockScreenSettings.lockStyle = selectedStyleId
                savedStyleId = selectedStyleId
                UserPropertiesRecorder.recordLockStyle(lockScreenSettings)
                analytics.trackEvent(AnalyticsEvents.lockStyleSelect,
                        "lock style" to selectedStyleId,
                        "source" to "settings",
                        "is premium" to lockStyle.isPremium)
            }
            if (lockStyle.isPremium) {
                requirePremium(PremiumFeature2.PIN_THEMES, "lock style", doSave)
            } else {
                doSave.invoke()
            }
        }
    }

    fun restoreCustomImageCallback() {
        if (selectedStyleId == "custom") {
            // Request code 1024 links this listener to the custom image screen's result; any
            // result marks "custom" as selected.
            enabler.addResultListener(1024) { _, _ ->
                selectedStyleId = "custom"
            }
            enabler.navigateForResult(ScreenCustomImageLockStyle(null, lockScreenId), 1024)
        }
    }

    fun importCustomImage(uri: Uri) {
        view?.setProgressVisible(true)
        customImagePending = true

        // Success clears the pending flag and opens the custom image screen with the copied file;
        // failure clears the flag and hides the view.
        subscribeSingleTrackedWithError(lockStylesRepository.copyToFile(uri), disposables, { file ->
            customImagePending = false
            view?.setProgressVisible(false)
            enabler.addResultListener(1024) { _, _ ->
                selectedStyleId = "custom"
            }
            enabler.navigateForResult(ScreenCustomImageLockStyle(file, lockScreenId), 1024)
        }, {
            customImagePending = false
            view?.setProgressVisible(false)
            view?.hide()
        })
    }

    /**
     * An id equal to the current selection is ignored; any other id is looked up, made the
     * selection and shown.
     */
    override fun onItemRemoved(id: String) {
        if (id != selectedStyleId) {
            subscribeSingleTracked(lockStylesRepository.getBackground(id), disposables) { lockStyle ->
                selectedStyleId = lockStyle.id
                view?.selectLockStyle(lockStyle.id)
                view?.setLockStyle(lockScreenId, lockStyle)
                view?.setAutoLockEnabled(id != savedStyleId)
            }
        }
    }
}
