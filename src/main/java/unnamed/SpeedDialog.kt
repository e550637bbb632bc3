/*
 * Builds a bottom-sheet dialog for toggling single-item looping and changing playback speed. Each
 * control saves its value to PlaybackSettings and applies it right away to the ExoPlayer, if there
 * is one. The Builder inflates the layout, puts it in a BottomSheetDialog with inset padding, then
 * wires the controls and a dismiss callback before returning. show and dismiss only pass through
 * to that dialog.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.google.android.material.bottomsheet.BottomSheetDialog

class SpeedDialog private constructor(
    private val dialog: BottomSheetDialog,
    private val binding: SpeedBinding,
    private val player: ExoPlayer?,
) {
    /**
     * Controls start from PlaybackSettings, so reopening the dialog shows the last saved choices;
     * with a null player only the settings change.
     */
    private fun setupControls() = binding.run {
        loopSwitch.isChecked = PlaybackSettings.enabled
        loopSwitch.setOnCheckedChangeListener { _, isChecked ->
            PlaybackSettings.enabled = isChecked
            player?.repeatMode = if (isChecked) Player.REPEAT_MODE_ONE else Player.REPEAT_MODE_OFF
        }

        val initialSpeed = PlaybackSettings.playbackSpeed
        speedSlider.value = initialSpeed
        updateSpeedLabel(initialSpeed)
        // The initial value and the button handlers set the slider from code, which calls this
        // listener with fromUser false, so the guard keeps those changes from being saved and
        // applied a second time.
        speedSlider.addOnChangeListener { _, value, fromUser ->
            if (fromUser) {
                PlaybackSettings.playbackSpeed = value
                player?.setPlaybackSpeed(value)
                updateSpeedLabel(value)
            }
        }

        decreaseButton.setOnClickListener {
            // Steps down by 0.25 with a floor of 0.25; 0.5 becomes 0.25, and 0.25 stays 0.25.
            val newValue = (speedSlider.value - 0.25f).coerceAtLeast(0.25f)
            speedSlider.value = newValue
            PlaybackSettings.playbackSpeed = newValue
            player?.setPlaybackSpeed(newValue)
            updateSpeedLabel(newValue)
        }

        increaseButton.setOnClickListener {
            // Steps up by 0.25 with a ceiling of 3.0; 2.75 becomes 3.0, and 3.0 stays 3.0.
            val newValue = (speedSlider.value + 0.25f).coerceAtMost(3.0f)
            speedSlider.value = newValue
            PlaybackSettings.playbackSpeed = newValue
            player?.setPlaybackSpeed(newValue)
            updateSpeedLabel(newValue)
        }
    }

    private fun updateSpeedLabel(value: Float) {
        // Shows two decimals, for example 1.25x; String.format uses the default locale, so the
        // separator may be a comma.
        binding.speedLabel.text = String.format("%.2fx", value)
    }

    fun show() = dialog.show()

    fun dismiss() = dialog.dismiss()

    class Builder(private val context: Context) {
        private var player: ExoPlayer? = null
        private var dismissListener: (() -> Unit)? = null

        // The player is read only in build, so setting it afterwards does not change a dialog that
        // is already built.
        fun setPlayer(player: ExoPlayer?) = apply { this.player = player }
        fun setDismissListener(listener: () -> Unit) = apply { dismissListener = listener }

        fun build(): SpeedDialog {
            val binding = SpeedBinding.inflate(LayoutInflater.from(context))
            val dialog = BottomSheetDialog(context)
            dialog.setCancelable(true)

            BottomSheetHelper.showInBottomSheet(dialog, binding.root) { insets ->
                applyInsetsPadding(binding, insets)
            }

            return SpeedDialog(dialog, binding, player).apply {
                setupControls()
                // Dialog cancellation also ends in dismissal, so the builder's listener runs
                // whether the user cancels or dismiss is called.
                dialog.setOnDismissListener {
                    notifyDismissed()
                }
            }
        }

        private fun applyInsetsPadding(binding: SpeedBinding, insets: WindowInsetsCompat) {
            // Bottom padding is the larger bottom inset of the system bars and keyboard, plus
            // dpToPx(24f).
            val systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.ime())
            binding.root.updatePadding(
                bottom = systemInsets.bottom + context.dpToPx(24f).toInt()
            )
        }

        private fun notifyDismissed() = dismissListener?.invoke()
    }
}
