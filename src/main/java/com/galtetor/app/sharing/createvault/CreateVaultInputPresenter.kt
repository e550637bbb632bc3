package com.galtetor.app.sharing.createvault

import unnamed.AnalyticsEvents
import unnamed.SharedVaultPresenter
import unnamed.VaultShareHelper

class CreateVaultInputPresenter(private val nextAction: CreateVaultActivity.VaultAction,
                                private val prefillCode: String?) : SharedVaultPresenter() {
    /**
     * Null or blank text does nothing, and the screen stays open.
     */
    override fun applyText(text: CharSequence?) {
        (text?.toString() ?: return).let {
            if (it.isNotBlank()) {
                analytics.trackEventSimple(AnalyticsEvents.sharingEnterNameSubmit)
                VaultShareHelper.renameAccount(it, accountManifests, mediaManifests)
                // The screen is relaunched with the next action. The prefill code is forwarded
                // because this presenter never places it in the field.
                view?.startActivity { CreateVaultActivity.createIntent(it, nextAction, prefillCode) }
                view?.finish()
            }
        }
    }
}
