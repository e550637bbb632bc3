/*
 * Drives a lock-screen background editor. On attach it loads a saved style from
 * BackgroundRepository and pushes its colors, scrim opacity, logo, parallax and image into the
 * view. The theme, toggle and opacity methods then edit the shared style field and refresh the
 * view. onImageSelected copies a picked image to a file, and saveImage crops it to the view's
 * viewport rectangle and saves it with the style. imageSelected marks a copy in progress.
 */
package unnamed

import android.graphics.Color
import android.net.Uri
import java.io.File

class LockStylePresenter2(
        val lockStyleRepository: BackgroundRepository,
        var imageFile: File?,
        val inputMethod: LockType) : BasePresenter<PhotoViewContract>() {

    var imageSelected = false
    var style = LockStyleData(StatusBarStyle.WHITE, null, 0f, true)

    fun closeView() {
        getView()?.onHidden()
    }

    override fun attachView(view: PhotoViewContract) {
        super.attachView(view)
        // While a picked image is still being copied, the saved style is not reloaded and the view
        // is only made visible.
        if (!imageSelected) {
            // flatMap discards the getBackground result, so only the style from getBackgrounds
            // reaches the success callback.
            val zip = lockStyleRepository.getBackground("custom")
                    .flatMap { lockStyleRepository.getBackgrounds() }
            subscribeSingleTrackedWithError(zip, disposables,
                    { loaded ->
                        style = loaded!!
                        val previewState = buildPreviewState()
                        view.setInputStyle(inputMethod, previewState)
                        view.setColor(style.colors.scrimColor)
                        view.setOpacity(style.scrimOpacity)
                        view.setLogoVisible(style.logoVisible)
                        view.setColors(style.colors)
                        view.setParallaxEnabled(style.parallaxEnabled)

                        // A file passed in is shown without a viewport; without one, the cache dir
                        // fallback is shown, with its saved viewport.
                        val file = imageFile?.also { view.showFile(it, null) } ?: let {
                            val imageFile = lockStyleRepository.getCacheDir()
                            view.showFile(imageFile, style.imageViewport)
                            imageFile
                        }
                        imageFile = file
                    },
                    { _ ->
                        val previewState = buildPreviewState()
                        view.setInputStyle(inputMethod, previewState)
                        view.setColor(style.colors.scrimColor)
                        view.setColors(style.colors)
                        imageFile?.let { view.showFile(it, null) }
                    })
        } else {
            view.setVisible(true)
        }
    }

    /**
     * Builds a throwaway preview on a transparent background. The logo takes the text color only
     * while logoVisible is set and is transparent otherwise.
     */
    fun buildPreviewState(): LockStyle {
        return LockStyle(
                id = "tmp",
                background = LockStyleColorBackground(color = Color.TRANSPARENT),
                hasDarkStatusBar = style.colors.hasDarkStatusBar,
                elements = mapOf(OverlayElement.INPUT_BOTTOM to ElementStyle(style.colors.textColor),
                        OverlayElement.INPUT_TOP to ElementStyle(style.colors.textColor),
                        OverlayElement.LOGO to ElementStyle(if (style.logoVisible) style.colors.textColor else Color.TRANSPARENT)
                ))
    }


    fun setBlackTheme() {
        style.colors = StatusBarStyle.BLACK
        val previewState = buildPreviewState()
        getView()?.setInputStyle(inputMethod, previewState)
        getView()?.setColor(style.colors.scrimColor)
        getView()?.setColors(style.colors)
    }

    fun saveImage() {
        val file = imageFile
        if (file == null) {
            getView()?.close()
        } else {
            // The viewport is stored in the style before saving, so a later attach can show the
            // cached image with the same framing.
            style.imageViewport = getView()?.getViewport()
            // Nothing is cropped or saved when the view returns no viewport rectangle.
            getView()?.getViewportRect()?.let { rect ->
                val zip = lockStyleRepository.cropImage(file, rect)
                        .flatMapCompletable { filePath -> lockStyleRepository.saveBackground(filePath, style) }
                // Errors while saving are ignored
                subscribeCompletableTracked(zip, disposables, { }, {
                    // Runs only after both cropping and saving complete; the view is then closed.
                    enabler.setScreenResult(1024, 1025)
                    getView()?.close()
                })
            }
        }
    }

    fun onImageSelected(uri: Uri) {
        getView()?.setVisible(true)

        // Set before the copy starts and cleared in both callbacks, so attachView skips reloading
        // in the meantime.
        imageSelected = true
        val zip = lockStyleRepository.copyToFile(uri)
        subscribeSingleTrackedWithError(zip, disposables,
                { file ->
                    getView()?.setVisible(false)
                    imageSelected = false
                    imageFile = file
                    // The old viewport belongs to the previous image, so it is cleared and the new
                    // file is shown without one.
                    style.imageViewport = null
                    getView()?.showFile(file, null)
                },
                { imageSelected = false; getView()?.setVisible(false); getView()?.onReady() })
    }

    fun toggleLogoVisible() {
        style.logoVisible = !style.logoVisible
        getView()?.setLogoVisible(style.logoVisible)
        getView()?.setInputStyle(inputMethod, buildPreviewState())
    }

    fun toggleInvertText() {
        // Flips only parallaxEnabled and updates the view to match.
        style.parallaxEnabled = !style.parallaxEnabled
        getView()?.setParallaxEnabled(style.parallaxEnabled)
    }

    fun setScrimOpacity(opacity: Float) {
        style.scrimOpacity = opacity
        getView()?.setOpacity(opacity)
    }

    fun setWhiteTheme() {
        style.colors = StatusBarStyle.WHITE
        val previewState = buildPreviewState()
        getView()?.setInputStyle(inputMethod, previewState)
        getView()?.setColor(style.colors.scrimColor)
        getView()?.setColors(style.colors)
    }
}
