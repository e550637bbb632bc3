/*
 * The contract the editor's presentation logic drives to show media, adjustment values, trim and
 * crop state, and preparing or export progress. Dialogs take callbacks instead of returning
 * results, so the caller continues its flow from onAcknowledged, onConfirm or onRetry once the
 * user responds.
 */
package com.galtetor.app.rewrite.redesign.gallery.editor

import android.graphics.RectF
import androidx.annotation.IntRange
import com.galtetor.core.rewrite.media.model.MediaFile
import unnamed.BaseView3
import unnamed.DownloadRequirement

interface EditorView : BaseView3 {
    enum class PreparingState {
        DOWNLOADING, READING
    }
    fun showDownloadRequirement(downloadRequirement: DownloadRequirement, onAcknowledged: () -> Unit)
    fun showMedia(mediaFile: MediaFile)
    fun hideProgress()
    fun setBrightness(brightness: Float)
    fun setTrimBounds(boundStart: Float, boundEnd: Float, marker: Float)
    fun setCropRect(crop: RectF)
    fun setExportProgress(@IntRange progress: Int)
    fun setPreparingState(preparingState: PreparingState)
    fun showNoConnectionError(onAcknowledged: () -> Unit, onRetry: () -> Unit)
    fun showRestrictedConnectionError(onAcknowledged: () -> Unit, onRetry: () -> Unit)
    fun setUndoEnabled(isEnabled: Boolean)
    fun setRedoEnabled(isEnabled: Boolean)
    fun setContrast(contrast: Float)
    fun showDiscardConfirmation(onConfirm: () -> Unit)
    fun showDiscardAcknowledgement(onAcknowledged: () -> Unit)
    fun showSaveAcknowledgement(onAcknowledged: () -> Unit)
    fun close()
}
