/*
 * Finds views in an activity by id and keeps them in ViewReferenceCache.viewCache, a shared map
 * from the key that ViewReferenceCache.keyFor(activity) returns to an inner map of view id to
 * WeakReference. Each finder first gets or creates the inner map for that key. It returns the
 * cached view when its reference is still live and the view has the expected class. Otherwise it
 * calls findViewById, stores a new weak reference under the id and returns the result. Because the
 * references are weak, a view that nothing else holds can be collected, and the next call simply
 * looks it up again.
 */
package unnamed

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import java.lang.ref.WeakReference

// View lookups cached per activity; each view is held weakly by its id.
object ActivityViews4 {

    @JvmStatic
    fun findAccountStatus(activity: Activity): TextView {
        val cacheKey = ViewReferenceCache.keyFor(activity)
        // The new inner map is put into viewCache before it is used, so later calls with the same
        // key, from this or any other finder, share it and see the entries added below.
        val idTagMap = ViewReferenceCache.viewCache[cacheKey] ?: LinkedHashMap<Int, WeakReference<View>>().also {
            ViewReferenceCache.viewCache.put(cacheKey, it)
        }
        // get() yields null once the view has been collected, and as? yields null when a view of
        // another class sits under this id; in either case the lookup below runs and replaces the
        // entry.
        return idTagMap[ViewIds.accountStatus]?.get() as? TextView ?: run {
            // The !! turns a missing id into a NullPointerException, so the caller gets no view
            // and nothing is cached for the id.
            val result = activity.findViewById<TextView>(ViewIds.accountStatus)!!
            // Only a WeakReference is stored, so this cache alone does not keep the view alive
            // after the activity lets go of it.
            idTagMap[ViewIds.accountStatus] = WeakReference(result)
            result
        }
    }

    /**
     * Same cached lookup, typed as ImageView for the accountStatusCrown id.
     */
    @JvmStatic
    fun findAccountStatusCrown(activity: Activity): ImageView {
        val cacheKey = ViewReferenceCache.keyFor(activity)
        val idTagMap = ViewReferenceCache.viewCache[cacheKey] ?: LinkedHashMap<Int, WeakReference<View>>().also {
            ViewReferenceCache.viewCache.put(cacheKey, it)
        }
        return idTagMap[ViewIds.accountStatusCrown]?.get() as? ImageView ?: run {
            val result = activity.findViewById<ImageView>(ViewIds.accountStatusCrown)!!
            idTagMap[ViewIds.accountStatusCrown] = WeakReference(result)
            result
        }
    }

    /**
     * As with the other finders, a cache hit costs two map reads, while a miss searches the
     * activity's views through findViewById.
     */
    @JvmStatic
    fun findButtonAbout(activity: Activity): Button {
        val cacheKey = ViewReferenceCache.keyFor(activity)
        val idTagMap = ViewReferenceCache.viewCache[cacheKey] ?: LinkedHashMap<Int, WeakReference<View>>().also {
            ViewReferenceCache.viewCache.put(cacheKey, it)
        }
        return idTagMap[ViewIds.buttonAbout]?.get() as? Button ?: run {
            val result = activity.findViewById<Button>(ViewIds.buttonAbout)!!
            idTagMap[ViewIds.buttonAbout] = WeakReference(result)
            result
        }
    }

    @JvmStatic
    fun findButtonHelp(activity: Activity): Button {
        val cacheKey = ViewReferenceCache.keyFor(activity)
        val idTagMap = ViewReferenceCache.viewCache[cacheKey] ?: LinkedHashMap<Int, WeakReference<View>>().also {
            ViewReferenceCache.viewCache.put(cacheKey, it)
        }
        return idTagMap[ViewIds.buttonHelp]?.get() as? Button ?: run {
            val result = activity.findViewById<Button>(ViewIds.buttonHelp)!!
            idTagMap[ViewIds.buttonHelp] = WeakReference(result)
            result
        }
    }

    /**
     * Returns the manage-account Button, and queries the activity again only after the cached one
     * has been collected.
     */
    @JvmStatic
    fun findButtonManageAccount(activity: Activity): Button {
        val cacheKey = ViewReferenceCache.keyFor(activity)
        val idTagMap = ViewReferenceCache.viewCache[cacheKey] ?: LinkedHashMap<Int, WeakReference<View>>().also {
            ViewReferenceCache.viewCache.put(cacheKey, it)
        }
        return idTagMap[ViewIds.buttonManageAccount]?.get() as? Button ?: run {
            val result = activity.findViewById<Button>(ViewIds.buttonManageAccount)!!
            idTagMap[ViewIds.buttonManageAccount] = WeakReference(result)
            result
        }
    }

    @JvmStatic
    fun findButtonSettings(activity: Activity): Button {
        val cacheKey = ViewReferenceCache.keyFor(activity)
        val idTagMap = ViewReferenceCache.viewCache[cacheKey] ?: LinkedHashMap<Int, WeakReference<View>>().also {
            ViewReferenceCache.viewCache.put(cacheKey, it)
        }
        return idTagMap[ViewIds.buttonSettings]?.get() as? Button ?: run {
            val result = activity.findViewById<Button>(ViewIds.buttonSettings)!!
            idTagMap[ViewIds.buttonSettings] = WeakReference(result)
            result
        }
    }

    /**
     * Upgrade button lookup, with the same miss and failure rules as findAccountStatus.
     */
    @JvmStatic
    fun findButtonUpgrade(activity: Activity): Button {
        val cacheKey = ViewReferenceCache.keyFor(activity)
        val idTagMap = ViewReferenceCache.viewCache[cacheKey] ?: LinkedHashMap<Int, WeakReference<View>>().also {
            ViewReferenceCache.viewCache.put(cacheKey, it)
        }
        return idTagMap[ViewIds.buttonUpgrade]?.get() as? Button ?: run {
            val result = activity.findViewById<Button>(ViewIds.buttonUpgrade)!!
            idTagMap[ViewIds.buttonUpgrade] = WeakReference(result)
            result
        }
    }

    /**
     * The inner map types its values as View, so the RelativeLayout class is checked only by the
     * as? cast when the entry is read.
     */
    @JvmStatic
    fun findUpgradeContainer(activity: Activity): RelativeLayout {
        val cacheKey = ViewReferenceCache.keyFor(activity)
        val idTagMap = ViewReferenceCache.viewCache[cacheKey] ?: LinkedHashMap<Int, WeakReference<View>>().also {
            ViewReferenceCache.viewCache.put(cacheKey, it)
        }
        return idTagMap[ViewIds.upgradeContainer]?.get() as? RelativeLayout ?: run {
            val result = activity.findViewById<RelativeLayout>(ViewIds.upgradeContainer)!!
            idTagMap[ViewIds.upgradeContainer] = WeakReference(result)
            result
        }
    }

    @JvmStatic
    fun findUpgradeDescription(activity: Activity): TextView {
        val cacheKey = ViewReferenceCache.keyFor(activity)
        val idTagMap = ViewReferenceCache.viewCache[cacheKey] ?: LinkedHashMap<Int, WeakReference<View>>().also {
            ViewReferenceCache.viewCache.put(cacheKey, it)
        }
        return idTagMap[ViewIds.upgradeDescription]?.get() as? TextView ?: run {
            val result = activity.findViewById<TextView>(ViewIds.upgradeDescription)!!
            idTagMap[ViewIds.upgradeDescription] = WeakReference(result)
            result
        }
    }

    /**
     * This finder and the three after it (userEmailDivider, userEmailUnverified, username) use the
     * same scheme as findAccountStatus, each typed as TextView.
     */
    @JvmStatic
    fun findUserEmail(activity: Activity): TextView {
        val cacheKey = ViewReferenceCache.keyFor(activity)
        val idTagMap = ViewReferenceCache.viewCache[cacheKey] ?: LinkedHashMap<Int, WeakReference<View>>().also {
            ViewReferenceCache.viewCache.put(cacheKey, it)
        }
        return idTagMap[ViewIds.userEmail]?.get() as? TextView ?: run {
            val result = activity.findViewById<TextView>(ViewIds.userEmail)!!
            idTagMap[ViewIds.userEmail] = WeakReference(result)
            result
        }
    }

    @JvmStatic
    fun findUserEmailDivider(activity: Activity): TextView {
        val cacheKey = ViewReferenceCache.keyFor(activity)
        val idTagMap = ViewReferenceCache.viewCache[cacheKey] ?: LinkedHashMap<Int, WeakReference<View>>().also {
            ViewReferenceCache.viewCache.put(cacheKey, it)
        }
        return idTagMap[ViewIds.userEmailDivider]?.get() as? TextView ?: run {
            val result = activity.findViewById<TextView>(ViewIds.userEmailDivider)!!
            idTagMap[ViewIds.userEmailDivider] = WeakReference(result)
            result
        }
    }

    @JvmStatic
    fun findUserEmailUnverified(activity: Activity): TextView {
        val cacheKey = ViewReferenceCache.keyFor(activity)
        val idTagMap = ViewReferenceCache.viewCache[cacheKey] ?: LinkedHashMap<Int, WeakReference<View>>().also {
            ViewReferenceCache.viewCache.put(cacheKey, it)
        }
        return idTagMap[ViewIds.userEmailUnverified]?.get() as? TextView ?: run {
            val result = activity.findViewById<TextView>(ViewIds.userEmailUnverified)!!
            idTagMap[ViewIds.userEmailUnverified] = WeakReference(result)
            result
        }
    }

    /**
     * A cached view is returned for as long as its reference is live, even if setContentView has
     * since put a new view with the same id into the activity.
     */
    @JvmStatic
    fun findUsername(activity: Activity): TextView {
        val cacheKey = ViewReferenceCache.keyFor(activity)
        val idTagMap = ViewReferenceCache.viewCache[cacheKey] ?: LinkedHashMap<Int, WeakReference<View>>().also {
            ViewReferenceCache.viewCache.put(cacheKey, it)
        }
        return idTagMap[ViewIds.username]?.get() as? TextView ?: run {
            val result = activity.findViewById<TextView>(ViewIds.username)!!
            idTagMap[ViewIds.username] = WeakReference(result)
            result
        }
    }
}
