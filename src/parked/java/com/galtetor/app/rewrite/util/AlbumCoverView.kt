/*
 * Shows an album cover image and draws a tinted lock glyph over it while the album has a password
 * and is still locked. Assigning album looks up the password state once. The locked state is
 * queried on every draw through a lock manager that is fetched lazily from the app settings.
 */
package com.galtetor.app.rewrite.util

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.galtetor.app.App
import com.galtetor.app.R
import unnamed.Album
import unnamed.ContextColors
import unnamed.TintBitmapDrawable

class AlbumCoverView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : AppCompatImageView(context, attrs, defStyleAttr) {

  var album: Album? = null
    set(value) {
      hasPassword = if (value != null)
        albumPasswords.hasPassword(value)
      else
        false
      field = value
    }

  private val lockDrawable = TintBitmapDrawable(context, R.drawable.guardian_glyph_lock, ContextColors.resolve(context, R.color.lockTint))
  private var hasPassword: Boolean = false
  private var lockShown: Boolean = false
  private val albumPasswords by lazy { App.settings.albumLockManager() }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    val album = album ?: return
    val shouldShowLock = hasPassword && !albumPasswords.isUnlocked(album)
    if (shouldShowLock) {
      // The glyph is drawn centred at its intrinsic size only when it fits strictly inside the
      // view; otherwise it is stretched to the view's full bounds.
      if (lockDrawable.intrinsicWidth < width && lockDrawable.intrinsicHeight < height) {
        val centerX = (width - lockDrawable.intrinsicWidth) / 2
        val centerY = (height - lockDrawable.intrinsicHeight) / 2
        canvas.save()
        canvas.translate(centerX.toFloat(), centerY.toFloat())
        lockDrawable.setBounds(0, 0, lockDrawable.intrinsicWidth, lockDrawable.intrinsicHeight)
        lockDrawable.draw(canvas)
        canvas.restore()
      } else {
        lockDrawable.setBounds(0, 0, width, height)
        lockDrawable.draw(canvas)
      }
    }
    // lockShown records the last drawn state; when it flips, one more draw is requested, and that
    // pass finds it unchanged and stops.
    if (shouldShowLock != lockShown) {
      lockShown = shouldShowLock
      invalidate()
    }
  }
}
