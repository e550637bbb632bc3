package com.galtetor.app.sharing.createvault

import android.content.Intent
import unnamed.AnalyticsEvents
import unnamed.SharedVaultPresenter
import unnamed.VaultShareHelper

class CreateVaultInputPresenter(private val nextAction: CreateVaultActivity.VaultAction,
                                private val prefillCode: String?,
                                private val resultIds: Array<String>?) : SharedVaultPresenter() {
    /**
     * Null or blank text does nothing, and the screen stays open.
     */
    override fun applyText(text: CharSequence?) {
        (text?.toString() ?: return).let {
            if (it.isNotBlank()) {
                analytics.trackEventSimple(AnalyticsEvents.sharingEnterNameSubmit)
                VaultShareHelper.renameAccount(it, accountManifests, mediaManifests)
                // The screen is relaunched with the next action. The prefill code is forwarded
                // because this presenter never places it in the field. The media ids go along and
                // the caller's wait for a result passes to the new screen.
                view?.startActivity {
                    CreateVaultActivity.createIntent(it, nextAction, prefillCode, resultIds?.asList())
                        .addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
                }
                view?.finish()
            }
        }
    }
}
