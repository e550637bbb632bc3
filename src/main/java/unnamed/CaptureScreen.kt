/*
 * Contract for a screen that captures a picture after a PIN entry, with callbacks to supply the
 * output file, save the image data with its rotation, and report the saved path.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File

interface CaptureScreen {

  interface CaptureCallbacks {
    fun getCaptureFile(): File
    fun saveCapture(pictureData: ByteArray, outputFile: File?, rotation: Int)
    fun onCaptureSaved(attemptedPin: String, captureFilePath: String?)
  }

  fun onPinEntered(attemptedPin: String)
  fun capture(): Unit
  fun setDismissCallback(callback: Runnable?)

  companion object {
    // Built on first use, then shared, so any change to the returned options affects every later
    // decode.
    private val decodeOptions by lazy {
      BitmapFactory.Options().apply { inPreferredConfig = Bitmap.Config.ARGB_8888 }
    }

    @JvmName("decodeOptions")
    fun getDecodeOptions(): BitmapFactory.Options {
      return decodeOptions
    }

  }
}
