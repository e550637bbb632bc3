package unnamed

import android.content.Intent
import android.net.Uri
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.MainThread
import androidx.appcompat.app.AppCompatActivity

class ImagePicker(private val activity: AppCompatActivity) {
    private lateinit var pickMedia: ActivityResultLauncher<PickVisualMediaRequest>
    private lateinit var pickImage: ActivityResultLauncher<Intent>
    private val photoPickerAvailable = createSynchronizedLazy { checkPhotoPicker(this) }
    private val initialized = true

    val isPhotoPickerAvailable: Boolean
        get() = photoPickerAvailable.value

    /**
     * Takes the same branch as register. If register was never called, the lateinit launcher it
     * reads is unset and Kotlin throws UninitializedPropertyAccessException.
     */
    fun launchPicker() {
        if (isPhotoPickerAvailable) {
            pickMedia.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
        } else {
            val intent = Intent(Intent.ACTION_PICK)
            intent.setType("image/*")
            pickImage.launch(intent)
        }
    }

    @MainThread
    fun register(onResult: (Uri) -> Unit) {
        if (isPhotoPickerAvailable) {
            pickMedia = activity.registerForActivityResult(
                ActivityResultContracts.PickVisualMedia(),
                { deliverUri(onResult, it) })
        } else {
            pickImage = activity.registerForActivityResult(
                ActivityResultContracts.StartActivityForResult(),
                { deliverResult(onResult, it) })
        }
    }

    companion object {
        private fun checkPhotoPicker(picker: ImagePicker): Boolean {
            return ActivityResultContracts.PickVisualMedia.isPhotoPickerAvailable(picker.activity)
        }

        private fun deliverUri(onResult: (Uri) -> Unit, uri: Uri?) {
            if (uri != null) {
                onResult(uri)
            }
        }

        /**
         * The Intent and its data Uri can each be null, for example when the user backs out.
         * Either case skips the callback, and the result code is not checked.
         */
        private fun deliverResult(onResult: (Uri) -> Unit, result: ActivityResult) {
            val data = result.data
            if (data != null) {
                val uri = data.data
                if (uri != null) {
                    onResult(uri)
                }
            }
        }
    }
}
