/*
 * Shows the main settings list and a premium banner. The SettingsNavigator built in onCreate
 * reports items through the loaded, changed and reset callbacks, and each callback fills its own
 * group through populateSettings. Tapping a row hands its item back to the navigator. onResume
 * sets the banner from the rewrite flag, the account tier and the remaining days that premiumState
 * reports.
 */
package com.galtetor.app.settings.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import com.galtetor.app.App
import com.galtetor.app.base.view.PrivateActivity
import com.galtetor.app.base.view.SlidingPrivateActivity
import com.galtetor.app.monetization.upsell.UpsellActivity
import com.safedk.android.utils.Logger
import unnamed.AccountPolicy
import unnamed.AccountTier
import unnamed.AlertDialogs
import unnamed.AnalyticsEvents
import unnamed.ItemCountDialog
import unnamed.LayoutIds
import unnamed.PluralRes
import unnamed.ResourceIds
import unnamed.SettingsItem
import unnamed.SettingsNavigator
import unnamed.SettingsListener
import unnamed.UpsellDowngrader
import unnamed.ViewIds
import unnamed.findChangedSettingsGroup
import unnamed.findLoadedSettingsGroup
import unnamed.findLoadedSettingsSection
import unnamed.findPremiumBanner
import unnamed.findPremiumMessage
import unnamed.findPremiumTitle
import unnamed.findResetSettingsGroup
import unnamed.toolbar

class MainSettingsActivity : SlidingPrivateActivity(), SettingsListener {
    var navigator: SettingsNavigator? = null
    val premiumState: UpsellDowngrader by lazy { createPremiumState() }
    override fun getLayoutId(): Int = LayoutIds.main_settings_activity

    override fun onResumeUnlocked() {
        super.onResumeUnlocked()
        App.appConfig.track(AnalyticsEvents.MAIN_SETTINGS_VIEWED)
    }

    override fun onSettingsChanged(settings: List<SettingsItem>) {
        populateSettings(findChangedSettingsGroup(), settings)
    }

    override fun onSettingsLoaded(settings: List<SettingsItem>) {
        populateSettings(findLoadedSettingsGroup(), settings)
        // populateSettings already hides the group when the list is empty. This step also hides
        // the enclosing section, and shows it again once items arrive.
        if (settings.isEmpty()) {
            findLoadedSettingsSection().visibility = View.GONE
        } else {
            findLoadedSettingsSection().visibility = View.VISIBLE
        }
    }

    override fun onCreate(savedInstance: Bundle?) {
        // enableEdgeToEdge runs before super.onCreate, so it comes ahead of any setup the base
        // class does.
        enableEdgeToEdge()
        super.onCreate(savedInstance)
        findPremiumBanner().setOnClickListener { openUpsell(this, it) }

        toolbar.setTitle(ResourceIds.settings_title)
        setupToolbar(toolbar)

        // The navigator must exist before any row can be clicked, because onSettingClicked
        // dereferences it with !!. The activity is passed in both argument positions.
        navigator = SettingsNavigator(this, this)
        if (premiumState.shouldShowDowngrade(true)) {
            AlertDialogs.showFragmentDialog(this, ItemCountDialog(), "FreePremiumStartedDialogFragment")
        }
    }

    override fun onResume() {
        super.onResume()
        // The branches are checked in order. When the rewrite flag is set, the banner is hidden
        // outright. Otherwise a FREE_PREMIUM account with 1 to 30 days left gets the countdown
        // banner: 12 days fills the plural string with 12, while 0, null or 45 days fall through.
        // Otherwise a premium-or-no-ads account gets the upgrade banner, and every other case
        // hides it.
        val shouldHide = App.rewrite.shouldUseRewrite("Main settings")
        val days = premiumState.remainingDays
        if (shouldHide) {
            findPremiumBanner().visibility = View.GONE
        } else if (App.accountStore.accountManifests().currentAccount().blockingGet().profileRecord.accountStatus2 == AccountTier.FREE_PREMIUM && days != null && days > 0 && days <= 30) {
            findPremiumTitle().text = getString(ResourceIds.free_premium_banner_title)
            findPremiumMessage().text = resources.getQuantityString(PluralRes.free_premium_days_left, days, days)
            findPremiumBanner().visibility = View.VISIBLE
        } else if (AccountPolicy.isPremiumOrNoAds(App.accountStore.accountManifests().currentAccount().blockingGet())) {
            findPremiumTitle().text = getString(ResourceIds.upgrade_banner_title)
            findPremiumMessage().text = getString(ResourceIds.upgrade_banner_message)
            findPremiumBanner().visibility = View.VISIBLE
        } else {
            findPremiumBanner().visibility = View.GONE
        }
    }

    override fun onSettingsReset(settings: List<SettingsItem>) {
        populateSettings(findResetSettingsGroup(), settings)
    }

    /**
     * Inflates one row per item and passes parent only for layout params, since each row is
     * attached through addView. Each row is wired to onSettingClicked. An empty list hides parent
     * and adds nothing.
     */
    fun populateSettings(parent: ViewGroup, settings: List<SettingsItem>) {
        if (settings.isEmpty()) {
            parent.visibility = View.GONE
            return
        }

        val inflater = layoutInflater
        // Declared outside the loop so that, once the loop ends, it refers to the last row added.
        var holder: SettingViewHolder? = null
        for (setting in settings) {
            val view = inflater.inflate(LayoutIds.main_settings_item, parent, false)
            holder = SettingViewHolder(view)
            // An icon value of -1 means the item has no icon, so the image view is removed from
            // the layout.
            if (setting.icon == -1) {
                holder.icon.visibility = View.GONE
            } else {
                holder.icon.visibility = View.VISIBLE
                holder.icon.setImageResource(setting.icon)
            }
            // The PREMIUM row keeps its own title only for premium-or-no-ads accounts. Every other
            // account sees premium_item_title instead.
            if (setting == SettingsItem.PREMIUM) {
                if (AccountPolicy.isPremiumOrNoAds(App.accountStore.accountManifests().currentAccount().blockingGet())) {
                    holder.title.setText(setting.title)
                } else {
                    holder.title.setText(ResourceIds.premium_item_title)
                }
            } else {
                holder.title.setText(setting.title)
            }
            view.setOnClickListener { onSettingClicked(setting, it) }
            parent.addView(view)
        }
        // The last row has no divider below it
        holder?.divider?.visibility = View.INVISIBLE
    }

    /**
     * This runs once through the lazy delegate, so a later change to the "UpsellView" flag does
     * not switch the source for this screen.
     */
    private fun createPremiumState() =
        if (App.rewrite.shouldUseRewrite("UpsellView")) App.settings.upsellDowngrader else App.session.launchTracker

    private fun onSettingClicked(setting: SettingsItem, view: View) {
        navigator!!.openSetting(setting)
    }

    class SettingViewHolder(view: View) {
        val icon: ImageView = view.findViewById(ViewIds.icon)
        val title: TextView = view.findViewById(ViewIds.title)
        val divider: View = view.findViewById(ViewIds.divider)
    }

    companion object {
        fun createIntent(context: Context): Intent = Intent(context, MainSettingsActivity::class.java)

        private fun openUpsell(activity: MainSettingsActivity, view: View) {
            activity.startPrivateActivity(UpsellActivity.createDefaultIntent(activity, "main_settings"))
        }

        /**
         * Starts the given intent from any PrivateActivity. It logs a debug line first, and a null
         * intent is then ignored.
         */
        fun PrivateActivity.startPrivateActivity(createIntent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Lcom/galtetor/app/base/view/PrivateActivity;->startActivity(Landroid/content/Intent;)V")
            if (createIntent == null) {
                return
            }
            startActivity(createIntent)
        }
    }
}
