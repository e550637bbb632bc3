/*
 * Settings screen for the secret door, acting as the presenter's TypeSelectionView. It shows the
 * chosen type's title and icon, forwards toggle taps and list picks to the presenter, and reloads
 * stored state on every unlocked resume.
 */
package com.galtetor.app.secretdoor

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.galtetor.app.settings.premiumfeature.PremiumFeatureSettingsActivity
import unnamed.LayoutIds
import unnamed.ResourceIds
import unnamed.LauncherAlias as SecretDoor
import unnamed.TypeSelectionView
import unnamed.createAndShowSafely
import unnamed.featureButton
import unnamed.secretDoorLayout
import unnamed.secretDoorTypeIcon
import unnamed.secretDoorTypeText
import unnamed.toolbar

class SecretDoorSettingsActivity : PremiumFeatureSettingsActivity(), TypeSelectionView {

    companion object Launcher {
        fun createIntent(context: Context) = Intent(context, SecretDoorSettingsActivity::class.java)
    }

    /**
     * Built on first use, with this activity as both host and view and with the presenter's
     * default SecretDoorManager.
     */
    private val presenter by lazy { SecretDoorPresenter(this, this) }
    private val titles by lazy {
        // One title per SecretDoor entry, in values() order, which the pick dialog relies on to
        // map a tapped row back to its entry.
        SecretDoor.values().map { getString(it.title) }.toTypedArray()
    }

    override fun onTypeSelected(type: SecretDoor) {
        secretDoorTypeText.text = getString(type.title)
        secretDoorTypeIcon.setImageResource(type.icon)
    }

    override fun onResumeUnlocked() {
        super.onResumeUnlocked()
        // Re-reads settings so the screen reflects what the tutorial stored, since the presenter
        // starts the tutorial from here and it finishes on stop.
        presenter.onError()
    }

    override val contentLayoutRes: Int
        get() = LayoutIds.input_secret_door_settings

    override fun onCreate(savedInstance: Bundle?) {
        super.onCreate(savedInstance)

        toolbar.setTitle(ResourceIds.prefSecretDoorTitle)
        setSupportActionBar(toolbar)

        setTitleText(ResourceIds.secretDoorSettings)
        featureButton.setOnClickListener {
            presenter.onToggleClick()
        }

        secretDoorLayout.setOnClickListener {
            // The titles are built from SecretDoor.values() in order, so the tapped index (which)
            // maps back to the same entry.
            AlertDialog.Builder(this).setItems(titles) { _, which ->
                val type = SecretDoor.values()[which]
                presenter.setType(type)
            }.createAndShowSafely()
        }
    }
}
