/*
 * Takes and stores a photo when a PIN entry fails. getCaptureFile picks a timestamped output path.
 * saveCapture decodes, rotates and writes the picture as JPEG on a scheduler thread.
 * onCaptureSaved records the attempt, with its PIN and file path, in the store after a one-second
 * delayed subscription. Success or failure of the image save is reported as an analytics event.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.galtetor.app.App
import com.galtetor.core.utilities.FileUtils
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit

class BreakinCapturer(
    private val breakinDataSource: BreakInStore,
    private val breakinFileStorage: File
) : CaptureScreen.CaptureCallbacks {
    override fun getCaptureFile(): File {
        // With storage "/s" and a time of 1234 ms, this gives "/s/breakin/1234.ksd". Two calls in
        // the same millisecond yield the same path.
        val filePath = breakinFileStorage.absolutePath + "/breakin/" + System.currentTimeMillis() + ".ksd"
        return File(filePath)
    }

    override fun saveCapture(pictureData: ByteArray, outputFile: File?, rotation: Int) {
        // Any exception thrown while scheduling is swallowed, so the callback never throws to its
        // caller.
        runCatching {
            runOnScheduler(SchedulerProvider.scheduler()) {
                saveCapturedImage(outputFile, pictureData, rotation)
            }
        }
    }

    override fun onCaptureSaved(attemptedPin: String, captureFilePath: String?) {
        breakinDataSource.saveAttempt(System.currentTimeMillis(), attemptedPin, captureFilePath)
            .delaySubscription(1000, TimeUnit.MILLISECONDS)
            .subscribeCompletableOnMain()
    }

    companion object {
        fun saveCapturedImage(outputFile: File?, pictureData: ByteArray, rotation: Int) {
            if (outputFile == null) {
                Logger2.ErrorLogger.log("Specified output file for breakin is null")
                return
            }

            Logger2.ErrorLogger.log("Saving captured image to %s", outputFile)

            var bitmap = BitmapFactory.decodeByteArray(pictureData, 0, pictureData.size, CaptureScreen.getDecodeOptions())
            try {
                Logger2.ErrorLogger.log("Saving captured break in image to ${outputFile.absolutePath}")
                // A rotation of 0 keeps the decoded bitmap as is.
                if (rotation != 0) {
                    bitmap = Bitmaps.rotate(bitmap, rotation, true)
                }
                FileUtils.ensureParentDir(outputFile)
                FileOutputStream(outputFile).use {
                    // The content is JPEG at quality 80 whatever the file extension.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, it)
                }
                App.appConfig.track(AnalyticsEvents.pinBreakinCaptureSucceed)
            } catch (e: Exception) {
                Logger2.ErrorLogger.logError(e, "Failed to save captured image")
                App.appConfig.track(AnalyticsEvents.pinBreakinCaptureFail)
            } finally {
                // Runs on both success and failure, recycling whichever bitmap the variable holds
                // last.
                bitmap.recycle()
            }
        }
    }
}
