package unnamed

import com.galtetor.app.App
import com.galtetor.core.rewrite.import_.ImportFile

/**
 * The legacy signup flow (SignupActivity): media access, a device album, its items, their import
 * into the new vault, then the vault's albums and on to the app.
 */
class SignupFlowPresenter : BasePresenter<SignupView>() {
    private enum class Step { WELCOME, CHOOSE_FILE, IMPORT, SYNC, ALBUM }

    private var step = Step.WELCOME
    private var welcomeShown = false
    private var importFiles: Collection<ImportFile> = emptyList()

    override fun attachView(view: SignupView) {
        super.attachView(view)
        // The view is attached again on every resume: the welcome step shows once, and an import
        // still running is followed again (detaching dropped its subscription).
        if (!welcomeShown) {
            welcomeShown = true
            view.showWelcome()
        }
        if (step == Step.IMPORT) startImport()
    }

    /** Back stays here while the import runs and once it is done (the import is not undone). */
    fun onBackPressed(): Boolean = when (step) {
        Step.IMPORT, Step.SYNC -> true
        Step.ALBUM -> { step = Step.SYNC; false }
        else -> false
    }

    fun onPermissionResult() {
        step = Step.CHOOSE_FILE
        view?.setStepProgress(1, TOTAL_STEPS)
        view?.showChooseFile()
    }

    fun onDeviceAlbumSelected(album: ImportAlbum) {
        view?.showAlbumPhotos(album)
    }

    fun onImportFilesSelected(importFiles: Collection<ImportFile>) {
        this.importFiles = importFiles
        step = Step.IMPORT
        view?.setStepProgress(2, TOTAL_STEPS)
        view?.showImport()
        startImport()
    }

    /** Imports the picked items into the new vault; the sync step follows once they are in (or failed). */
    private fun startImport() {
        App.instance.rewriteManager.onSignupCompleteImport(null, importFiles)
            .subscribeCompletableTracked(disposables, { ErrorLogger.e(it); onImportDone() }) { onImportDone() }
    }

    private fun onImportDone() {
        step = Step.SYNC
        view?.setStepProgress(3, TOTAL_STEPS)
        view?.showSync()
    }

    fun onAlbumSelected(album: Album2) {
        step = Step.ALBUM
        view?.showAlbum(album)
    }

    fun onFinish() {
        view?.showSignUpDialog()
    }

    private companion object {
        const val TOTAL_STEPS = 3
    }
}
