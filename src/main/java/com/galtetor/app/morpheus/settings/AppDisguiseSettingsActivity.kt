/*
 * Lists the launcher aliases the app can appear as, with a radio button on each row marking the
 * current one. SecretDoorPresenter2, made in createPresenter, reports back through the
 * DisguiseListener callbacks: the full list through onDisguisesLoaded and the current alias
 * through onDisguiseSelected. Tapping a row other than the current alias opens
 * SecretDoorTutorialActivity for that alias and does not change the selection here.
 */
package com.galtetor.app.morpheus.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.enableEdgeToEdge
import androidx.recyclerview.widget.LinearLayoutManager
import com.galtetor.app.base.mvp.BasePresenterSlidingPrivateActivity
import com.galtetor.app.secretdoor.SecretDoorTutorialActivity
import unnamed.CachedViewFinder
import unnamed.DisguiseListener
import unnamed.EntryAdapter
import unnamed.LauncherAlias
import unnamed.LayoutIds
import unnamed.ResourceIds
import unnamed.SecretDoorPresenter2
import unnamed.recyclerView
import unnamed.toolbar

class AppDisguiseSettingsActivity : BasePresenterSlidingPrivateActivity<DisguiseListener, SecretDoorPresenter2>(), DisguiseListener {

    override fun getLayoutId(): Int = LayoutIds.activity_app_disguise_settings
    /**
     * Mirrors the adapter's selected item. It stays null until the presenter reports a choice.
     */
    private var selectedDisguise: LauncherAlias? = null
    private val adapter = EntryAdapter<LauncherAlias>()

    /**
     * Sends row clicks through selectDisguise, so the check against the current alias applies.
     */
    private class DisguiseClickListener(
            private val activity: AppDisguiseSettingsActivity,
            private val disguise: LauncherAlias) : View.OnClickListener {

        override fun onClick(v: View?) {
            activity.selectDisguise(disguise)
        }
    }

    override fun onCreate(savedInstance: Bundle?) {
        enableEdgeToEdge()

        super.onCreate(savedInstance)
        setupToolbar(toolbar)

        toolbar.setTitle(ResourceIds.app_disguise_title)

        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = adapter
        // On each bind, the row gets the alias's icon, title and checked state, plus a new click
        // listener, so a recycled row always points at the alias it now shows.
        adapter.registerType(LauncherAlias::class.java, LayoutIds.item_app_disguise, 1, 0, 0, null) { any, view, isChecked, _ ->
            val alias = any as LauncherAlias
            CachedViewFinder.findIconView(view).setImageResource(alias.icon)
            CachedViewFinder.findNameView(view).setText(alias.title)
            CachedViewFinder.findRadioButton(view).isChecked = isChecked

            view.setOnClickListener(DisguiseClickListener(this, alias))
        }
    }

    override fun createPresenter(): SecretDoorPresenter2 {
        return SecretDoorPresenter2()
    }

    override fun onDisguisesLoaded(disguises: List<LauncherAlias>) {
        adapter.setItems(disguises)
    }

    override fun onDisguiseSelected(disguise: LauncherAlias) {
        // The previous alias is deselected first, so only one row stays checked.
        this.selectedDisguise?.let { adapter.deselect(it) }
        this.selectedDisguise = disguise
        adapter.select(disguise)
    }

    fun selectDisguise(disguise: LauncherAlias) {
        // This is a reference comparison: only the exact current instance is ignored.
        if (disguise === selectedDisguise) {
            return
        }

        // The selection is left unchanged here and is updated only when the presenter calls
        // onDisguiseSelected.
        startActivity(SecretDoorTutorialActivity.createIntent(this, disguise, false))
    }

    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, AppDisguiseSettingsActivity::class.java)
        }
    }
}
