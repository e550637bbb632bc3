package com.galtetor.app.imports

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.enableEdgeToEdge
import com.bluelinelabs.conductor.Router
import com.galtetor.app.base.view.PrivateActivity
import unnamed.AlbumPickerFragment
import unnamed.LE
import unnamed.LayoutIds
import unnamed.getCachedContainerView
import unnamed.oq2

class ImportActivity : PrivateActivity() {

    lateinit var router: Router

    override fun getLayoutId(): Int {
        return LayoutIds.activity_import
    }

    /**
     * When router.q() returns true, the back press is consumed. Only otherwise does the activity's
     * default handling run.
     */
    override fun onBackPressed() {
        if (!router.q()) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstance: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstance)

        // router is lateinit and must be assigned here, before any back press can read it.
        router = LE.a(this, getCachedContainerView(this), savedInstance)

        // savedInstance is passed to LE.a above. The picker is pushed only when router.s() returns
        // false, so it is not added twice.
        if (!router.s()) {
            router.W(oq2.i(AlbumPickerFragment(
                getArgument<String>("manifest-id"),
                getArgument<String>("folder-id"),
                getArgument<Boolean>("from-pub-gallery")
            )))
        }
    }

    companion object {

        /**
         * The extra keys must match the names read by getArgument in onCreate. The two factories
         * differ only in the from-pub-gallery flag.
         */
        fun newIntent(context: Context, manifestId: String, folderId: String): Intent {
            val intent = Intent(context, ImportActivity::class.java)
            intent.putExtra("manifest-id", manifestId)
            intent.putExtra("folder-id", folderId)
            intent.putExtra("from-pub-gallery", false)
            return intent
        }

        fun newPubGalleryIntent(context: Context, manifestId: String, folderId: String): Intent {
            val intent = Intent(context, ImportActivity::class.java)
            intent.putExtra("manifest-id", manifestId)
            intent.putExtra("folder-id", folderId)
            intent.putExtra("from-pub-gallery", true)
            return intent
        }
    }
}
