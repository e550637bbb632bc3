package unnamed

import androidx.annotation.AnimRes
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.galtetor.core.rewrite.import_.ImportFile

/**
 * A step of the legacy signup flow (SignupActivity). While a step is busy with something of its
 * own (an import in progress) it is showing, and the back press stays with it.
 */
interface FlowStep {
    val isShowing: Boolean
}

/** The signup screen as its steps reach it: media access granted, device items picked. */
interface SignupStepListener {
    fun onPermissionResult()
    fun onImportFilesSelected(importFiles: Collection<ImportFile>)
}

/** The signup screen as the album list of its last step reaches it. */
interface AlbumPickerListener {
    fun onAlbumSelected(album: Album2)
}

/** The legacy signup screen: which step shows, and the step counter. */
interface SignupView {
    fun showWelcome()
    fun setStepProgress(currentStep: Int, totalSteps: Int)
    fun showChooseFile()
    fun showAlbumPhotos(album: ImportAlbum)
    fun showSignUpDialog()
    fun showImport()
    fun showSync()
    fun showAlbum(album: Album2)
}

object FragmentHelper {
    /** Shows [fragment] in [containerId] with the given animations, on the back stack when [addToBackStack]. */
    fun replaceFragment(activity: FragmentActivity, fragment: Fragment, @IdRes containerId: Int,
                        @AnimRes enterAnim: Int, @AnimRes exitAnim: Int, addToBackStack: Boolean) {
        val transaction = activity.supportFragmentManager.beginTransaction()
            .setCustomAnimations(enterAnim, exitAnim)
            .replace(containerId, fragment)
        if (addToBackStack) transaction.addToBackStack(null)
        transaction.commit()
    }
}
