/*
 * Shows a scrolling list of ad test rows, one per MoPub ad unit. Each row loads its ad when it is
 * bound and shows Loading, success or failure in its status text. onCreate initialises the SDK,
 * attaches the adapter and fills it through createItem, which turns each AdType into a row class.
 * Banner and rectangle rows load into a MoPubView inside their layout. Fullscreen rows keep a
 * MoPubInterstitial in a field until onDestroy destroys it.
 */
package com.galtetor.app.ads

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.getkeepsafe.morpheus.R
import com.galtetor.app.App
import com.mopub.common.MoPub
import com.mopub.common.SdkConfiguration
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubInterstitial
import com.mopub.mobileads.MoPubView
import unnamed.AdUnits
import unnamed.AppBrand
import unnamed.BaseLayoutActivity
import unnamed.DeviceUtils
import unnamed.LayoutItem
import unnamed.RecyclerItemAdapter
import unnamed.StatusColors
import unnamed.recycler_view

/**
 * Status lines are literal English strings set straight on TextViews, and this suppression stops
 * lint from flagging each of those calls.
 */
@SuppressLint("SetTextI18n")
class AdTesterActivity : BaseLayoutActivity() {

    /**
     * Holds every test row, and onDestroy walks these same items to find the fullscreen rows it
     * must clean up.
     */
    private val adapter = RecyclerItemAdapter<LayoutItem>()

    override val layoutResId: Int
        get() = R.layout.ad_test_activity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        recycler_view.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recycler_view.adapter = adapter

        // The SDK is initialised on every activity creation with the flavor's gallery banner
        // unit. Each row loads its own unit only when it is bound.
        MoPub.initializeSdk(this, SdkConfiguration.Builder(AdUnits.create(AppBrand.brand(), DeviceUtils.isWaldoTesting(), App.rewrite.shouldUseRewrite()).banner).build(), App.core().moPubInitializationListener())

        // Seven rows, in display order, grouped by network label. The label only goes into the row
        // name, and the unit ID is what the row loads.
        adapter.items.addAll(listOf(
            // Admob Ads
            createItem("Admob", "d3601134a6c74c8eb8938b9c4dd8b9e2", AdType.BANNER),
            createItem("Admob", "3a67d3677c1342cbbdf3f92cc01b1d94", AdType.FULLSCREEEN),
            createItem("Admob", "ba2ba29db7884dd2bc07f4d2d927ae9e", AdType.MEDIUM_RECTANGLE),

            // Ogury
            createItem("Ogury", "fa68281c2ec44d85a6413d8f92a2bc40", AdType.FULLSCREEEN),

            // Miscellaneous
            createItem("Miscellaneous", "2faea0dec9644696a1762c0d94900878", AdType.FULLSCREEEN),
            createItem("Miscellaneous", "a269d4f0cc8243479857f88d417bff92", AdType.BANNER),
            createItem("Miscellaneous", "a84325c6c1fb48e3ad72de471bbd3a43", AdType.MEDIUM_RECTANGLE)
        ))
    }

    /**
     * Builds the row label from provider plus the type's displayName, so ("Admob", id, BANNER)
     * gives a BannerItem named "Admob Banner". The when is the return value, so it must cover
     * every AdType, and a new constant won't compile until it gets a branch.
     */
    fun createItem(provider: String, unitId: String, type: AdType): LayoutItem {
        val name = provider + " " + type.displayName
        return when (type) {
            AdType.BANNER -> BannerItem(name, unitId)
            AdType.MEDIUM_RECTANGLE -> RectangleItem(name, unitId)
            // Fullscreen rows get the activity because MoPubInterstitial is built with one, while
            // banner rows load into a view in their own layout.
            AdType.FULLSCREEEN -> FullscreenItem(this, name, unitId)
        }
    }

    enum class AdType(val displayName: String) {
        BANNER("Banner"),
        MEDIUM_RECTANGLE("Medium Rectangle"),
        FULLSCREEEN("Fullscreen")
    }

    class BannerItem(private val name: String, private val adUnit: String): LayoutItem(R.layout.ad_test_banner_item) {
        /**
         * Runs on every bind, so each time the row is bound it resets to Loading and asks for a
         * fresh ad from the same unit.
         */
        override fun bindItem(itemView: View, position: Int) {
            itemView.banner_name.text = name
            itemView.banner_status.text = "Loading"
            itemView.banner_status.setTextColor(StatusColors.loading())

            itemView.banner.setAdUnitId(adUnit)
            // The listener is set before loadAd so that load's result reaches it, and it writes
            // into the itemView passed to this bind. A null error code prints as "Code null".
            itemView.banner.setBannerAdListener(object : MoPubView.BannerAdListener {
                override fun onBannerFailed(banner: MoPubView?, errorCode: MoPubErrorCode?) {
                    itemView.banner_status.text = "Failed to load! Code ${errorCode?.name}"
                    itemView.banner_status.setTextColor(StatusColors.failure())
                }

                override fun onBannerLoaded(banner: MoPubView) {
                    itemView.banner_status.text = "Loaded successfully!"
                    itemView.banner_status.setTextColor(StatusColors.success())
                }

                override fun onBannerClicked(banner: MoPubView?) {}
                override fun onBannerExpanded(banner: MoPubView?) {}
                override fun onBannerCollapsed(banner: MoPubView?) {}
            })
            itemView.banner.loadAd()
        }
    }

    class RectangleItem(private val name: String, private val adUnit: String): LayoutItem(R.layout.ad_test_rectangle_item) {
        /**
         * Same flow as BannerItem against the rectangle layout's views: reset to Loading, attach
         * the listener, then load. Only the failure wording differs.
         */
        override fun bindItem(itemView: View, position: Int) {
            itemView.rect_name.text = name
            itemView.rect_status.text = "Loading"
            itemView.rect_status.setTextColor(StatusColors.loading())

            itemView.ad_rectangle.setAdUnitId(adUnit)
            itemView.ad_rectangle.setBannerAdListener(object : MoPubView.BannerAdListener {
                override fun onBannerFailed(banner: MoPubView?, errorCode: MoPubErrorCode?) {
                    itemView.rect_status.text = "Loading failed! Code: ${errorCode?.name}"
                    itemView.rect_status.setTextColor(StatusColors.failure())
                }

                override fun onBannerLoaded(banner: MoPubView) {
                    itemView.rect_status.text = "Loaded successfully!"
                    itemView.rect_status.setTextColor(StatusColors.success())
                }

                override fun onBannerClicked(banner: MoPubView?) {}
                override fun onBannerExpanded(banner: MoPubView?) {}
                override fun onBannerCollapsed(banner: MoPubView?) {}
            })
            itemView.ad_rectangle.loadAd()
        }
    }

    /**
     * Each bind creates a new interstitial and rebinds the show button to it. An instance from an
     * earlier bind is destroyed first.
     */
    class FullscreenItem(private val activity: Activity, private val name: String, private val adUnit: String): LayoutItem(R.layout.ad_test_fullscreen_item) {
        /**
         * Public and mutable so onDestroy can destroy it and set it to null. It is null until the
         * first bind.
         */
        var interstitial: MoPubInterstitial? = null

        override fun bindItem(itemView: View, position: Int) {
            itemView.fullscreen_name.text = name
            itemView.fullscreen_status.text = "Loading"
            itemView.fullscreen_status.setTextColor(StatusColors.loading())

            // The previous instance is destroyed before its reference is replaced, so at most one
            // undestroyed interstitial per row is held here.
            this.interstitial?.destroy()
            val interstitial = MoPubInterstitial(activity, adUnit)
            this.interstitial = interstitial
            interstitial.setInterstitialAdListener(object : MoPubInterstitial.InterstitialAdListener {
                override fun onInterstitialClicked(interstitial: MoPubInterstitial?) {}
                override fun onInterstitialDismissed(interstitial: MoPubInterstitial?) {}
                override fun onInterstitialShown(interstitial: MoPubInterstitial?) {}

                override fun onInterstitialLoaded(interstitial: MoPubInterstitial?) {
                    itemView.fullscreen_status.text = "Loaded successfully!"
                    itemView.fullscreen_status.setTextColor(StatusColors.success())
                }

                override fun onInterstitialFailed(interstitial: MoPubInterstitial?, errorCode: MoPubErrorCode?) {
                    itemView.fullscreen_status.text = "Loading failed! Code: ${errorCode?.name}"
                    itemView.fullscreen_status.setTextColor(StatusColors.failure())
                }
            })
            // Loading starts at bind, so the status line reports this instance's first load before
            // the button is pressed.
            interstitial.load()

            // The button is rebound to the new instance, so a press never reaches the interstitial
            // destroyed above.
            itemView.fullscreen_show.setOnClickListener(ShowInterstitialClickListener(interstitial))
        }

        // Shows the loaded interstitial and immediately starts loading the next one
        class ShowInterstitialClickListener(private val interstitial: MoPubInterstitial): View.OnClickListener {
            /**
             * show() and load() act on the same instance, so after a press the listener set in
             * bindItem reports the reload's status.
             */
            override fun onClick(v: View?) {
                interstitial.show()
                interstitial.load()
            }
        }
    }

    override fun onDestroy() {
        // Only fullscreen rows keep an SDK object in a field, so they alone are cleaned up here,
        // before super.onDestroy.
        adapter.items.filterIsInstance<FullscreenItem>().forEach {
            it.interstitial?.destroy()
            // Clearing the field stops a later bindItem from calling destroy() on this instance a
            // second time.
            it.interstitial = null
        }
        super.onDestroy()
    }

    companion object {
        fun createIntent(context: Context): Intent = Intent(context, AdTesterActivity::class.java)
    }
}

// The rows' views, looked up in the row they belong to.
private val View.banner_name: TextView get() = requireViewById<TextView>(R.id.banner_name)
/**
 * Each access searches the row again with requireViewById, which throws if the bound layout lacks
 * that id.
 */
private val View.banner_status: TextView get() = requireViewById<TextView>(R.id.banner_status)
private val View.banner: MoPubView get() = requireViewById<MoPubView>(R.id.banner)
private val View.rect_name: TextView get() = requireViewById<TextView>(R.id.rect_name)
private val View.rect_status: TextView get() = requireViewById<TextView>(R.id.rect_status)
private val View.ad_rectangle: MoPubView get() = requireViewById<MoPubView>(R.id.ad_rectangle)
private val View.fullscreen_name: TextView get() = requireViewById<TextView>(R.id.fullscreen_name)
private val View.fullscreen_status: TextView get() = requireViewById<TextView>(R.id.fullscreen_status)
private val View.fullscreen_show: Button get() = requireViewById<Button>(R.id.fullscreen_show)
