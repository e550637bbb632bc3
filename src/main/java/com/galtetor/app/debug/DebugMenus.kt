/*
 * Puts one options-menu item per debug screen into a menu and opens the matching activity when
 * such an item is picked. A screen's item id is FIRST_ID plus its index in screens, and
 * handleMenuItem maps an id back by subtracting FIRST_ID, so both methods depend on the list's
 * order. updateDebugMenuVisibility adds the items, so it has to run on a menu before
 * handleMenuItem can see their ids.
 */
package com.galtetor.app.debug

import android.app.Activity
import android.content.Intent
import android.view.Menu
import com.galtetor.app.ads.AdTesterActivity
import com.galtetor.app.debug.logs.LogsActivity
import com.galtetor.app.experiments.testing.SwitchboardTesting
import com.galtetor.app.migration.rewrite.testing.BlockingRewriteMigrationTestActivity
import com.galtetor.app.migration.rewrite.testing.PvRewriteMigrationRewriteTestActivity
import com.galtetor.app.migration.storage.testing.ScopedStorageTestActivity
import com.galtetor.app.rewrite.debug.PvCouchbaseDebugActivity
import com.galtetor.app.rewrite.debug.PvMediaSyncDebugActivity
import com.galtetor.app.rewrite.debug.PvSwitchboardOverrideActivity
import com.galtetor.app.rewrite.debug.PvTransferUtilityDebugActivity
import unnamed.DebugFlags

/**
 * The debug screens, reached from the main screens' options menus in debug builds only: each is
 * one menu item under its own id, added once to a menu.
 */
object DebugMenus {
    private const val FIRST_ID = 0x7d00

    /**
     * The order sets the ids: "Debug: ads" gets FIRST_ID + 2. Inserting or moving an entry shifts
     * the id of every entry after it.
     */
    private val screens: List<Pair<String, Class<*>>> = listOf(
        "Debug: manifests" to DebugManifestActivity::class.java,
        "Debug: analytics log" to LogsActivity::class.java,
        "Debug: ads" to AdTesterActivity::class.java,
        "Debug: switchboard experiments" to SwitchboardTesting::class.java,
        "Debug: switchboard overrides" to PvSwitchboardOverrideActivity::class.java,
        "Debug: replication" to PvCouchbaseDebugActivity::class.java,
        "Debug: media sync" to PvMediaSyncDebugActivity::class.java,
        "Debug: transfers" to PvTransferUtilityDebugActivity::class.java,
        "Debug: rewrite migration" to BlockingRewriteMigrationTestActivity::class.java,
        "Debug: rewrite migration (rewrite)" to PvRewriteMigrationRewriteTestActivity::class.java,
        "Debug: scoped storage" to ScopedStorageTestActivity::class.java,
    )

    fun updateDebugMenuVisibility(menu: Menu) {
        screens.forEachIndexed { index, (title, _) ->
            val id = FIRST_ID + index
            // The item is added only in debug builds and only if the menu does not have it yet, so
            // calling this on every menu preparation adds no duplicates.
            if (DebugFlags.isDebug() && menu.findItem(id) == null) {
                menu.add(Menu.NONE, id, Menu.CATEGORY_SECONDARY, title)
            }
            // Visibility is set on every call. When the item was never added, findItem gives null
            // and nothing changes.
            menu.findItem(id)?.isVisible = DebugFlags.isDebug()
        }
    }

    /** Opens the debug screen of the item; false when the id is none of them. */
    fun handleMenuItem(itemId: Int, activity: Activity): Boolean {
        // An id below FIRST_ID gives a negative index, and one past the last screen gives too
        // large an index. getOrNull returns null in both cases, so foreign menu ids return false.
        // FIRST_ID + 10 opens the scoped storage screen, and FIRST_ID + 11 returns false.
        val screen = screens.getOrNull(itemId - FIRST_ID) ?: return false
        activity.startActivity(Intent(activity, screen.second))
        return true
    }
}
