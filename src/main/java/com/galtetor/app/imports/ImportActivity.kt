/*
 * Hosts a Conductor router for the import flow, with an AlbumPickerFragment as its root screen.
 * The fragment is built from the manifest id, folder id and public-gallery flag that the companion
 * factories put into the intent. Back presses go to the router first. The two factories differ
 * only in the value of the from-pub-gallery flag.
 */
package com.galtetor.app.imports

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.enableEdgeToEdge
import com.bluelinelabs.conductor.Conductor
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.galtetor.app.base.view.PrivateActivity
import unnamed.AlbumPickerFragment
import unnamed.LayoutIds
import unnamed.getCachedContainerView

class ImportActivity : PrivateActivity() {

    /**
     * Assigned in onCreate. Reading it before then throws, because it is lateinit.
     */
    lateinit var router: Router

    override fun getLayoutId(): Int {
        return LayoutIds.activity_import
    }

    /**
     * When router.handleBack() returns true, the back press is consumed. Only otherwise does the activity's
     * default handling run.
     */
    override fun onBackPressed() {
        if (!router.handleBack()) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstance: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstance)

        // Passing savedInstance lets Conductor restore the controller backstack after the activity
        // is recreated.
        router = Conductor.attachRouter(this, getCachedContainerView(), savedInstance)

        // savedInstance is passed to attachRouter above. The picker is pushed only when router.hasRootController() returns
        // false, so it is not added twice.
        if (!router.hasRootController()) {
            router.setRoot(RouterTransaction.with(AlbumPickerFragment(
                getArgument<String>("manifest-id"),
                getArgument<String>("folder-id"),
                getArgument<Boolean>("from-pub-gallery")
            )))
        }
    }

    companion object {

        /**
         * Builds an intent for a normal import, with from-pub-gallery set to false.
         */
        fun newIntent(context: Context, manifestId: String, folderId: String): Intent {
            val intent = Intent(context, ImportActivity::class.java)
            intent.putExtra("manifest-id", manifestId)
            intent.putExtra("folder-id", folderId)
            intent.putExtra("from-pub-gallery", false)
            return intent
        }

        /**
         * Same extras as newIntent, but with from-pub-gallery set to true.
         */
        fun newPubGalleryIntent(context: Context, manifestId: String, folderId: String): Intent {
            val intent = Intent(context, ImportActivity::class.java)
            intent.putExtra("manifest-id", manifestId)
            intent.putExtra("folder-id", folderId)
            intent.putExtra("from-pub-gallery", true)
            return intent
        }
    }
}
