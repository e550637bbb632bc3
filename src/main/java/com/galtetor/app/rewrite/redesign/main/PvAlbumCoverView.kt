/*
 * Shows an album's cover: a center-cropped image loaded from the cover's media file, a tinted
 * category icon, or a tinted folder icon. Assigning albumItem runs updateCover only when the album
 * id, cover image or blurred flag changes. updateCover clears the old image, starts any file load
 * and picks the icon, then asks for a redraw. onDraw paints on top of the image: either the
 * overlay with a lock icon for blurred items, or the chosen icon.
 */
package com.galtetor.app.rewrite.redesign.main

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import unnamed.AlbumItem2
import unnamed.ColorIds
import unnamed.ContentCategory
import unnamed.DrawableIds
import unnamed.ImageDisplayMode
import unnamed.MediaImageLoader
import unnamed.StyleableAttrs
import unnamed.drawDrawableAt
import unnamed.getColorCompat
import unnamed.getDrawableCompat
import unnamed.unsafeLazy

class PvAlbumCoverView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : AppCompatImageView(context, attrs, defStyleAttr) {
  /**
   * Share of the view's width and height that a centered icon takes. It can be set by the
   * iconScale XML attribute. For a 200x200 view at 0.3, the icon is 60x60 at (70, 70).
   */
  private var iconScale = DEFAULT_ICON_SCALE_FACTOR

  /**
   * Icon that onDraw paints when the item isn't blurred. It stays null for file covers, whose
   * image is shown by the ImageView itself.
   */
  private var coverDrawable: Drawable? = null

  private val overlayPaint = Paint()

  private val lockedDrawable: Drawable? by unsafeLazy { loadLockedDrawable(context) }

  private val iconTint: Int by unsafeLazy { resolveIconTint(context) }

  /**
   * SRC_IN turns every visible pixel of an icon into iconTint and keeps the icon's shape and
   * alpha. Building it reads iconTint, so that value resolves first.
   */
  private val iconTintFilter: PorterDuffColorFilter by unsafeLazy { createIconTintFilter(this) }

  private val blurredOverlayColor: Int by unsafeLazy { resolveBlurredOverlayColor(context) }

  var albumItem: AlbumItem2? = null
    set(value) {
      // Null values and rebinds of an unchanged album are ignored, so the same item bound again
      // doesn't restart loading. The field is stored after updateCover, before the redraw that
      // invalidate schedules.
      if (value != null && (value.album.id != field?.album?.id || value.album.coverImage != field?.album?.coverImage ||
              value.blurred != field?.blurred)) {
        updateCover(value)
        field = value
      }
    }

  init {
    val typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.PvAlbumCoverView, defStyleAttr, 0)
    iconScale = typedArray.getFloat(StyleableAttrs.PvAlbumCoverView_iconScale, iconScale)
    // The TypedArray must be recycled after reading.
    typedArray.recycle()
  }

  private fun updateCover(albumItem: AlbumItem2) {
    // Drops the previous album's image so a reused view doesn't show a stale cover while the new
    // one loads.
    setImageDrawable(null)
    val coverImage = albumItem.album.coverImage
    val file = albumItem.album.coverImage?.mediaFile
    coverDrawable = null
    when {
      coverImage?.type == ImageDisplayMode.FILE && file != null -> {
        scaleType = ImageView.ScaleType.CENTER_CROP
        if (albumItem.blurred) {
          MediaImageLoader.loadImage(context, file, this, null, null)
        } else {
          MediaImageLoader.loadThumbnailNoCache(context, file, this)
        }
      }
      coverImage?.type == ImageDisplayMode.ICON -> {
        // A missing icon id falls back to the PHOTOS category's icon.
        coverDrawable = context.getDrawableCompat(ContentCategory.fromKey(coverImage.id ?: ContentCategory.PHOTOS.key).drawable)
      }
      else -> coverDrawable = context.getDrawableCompat(DrawableIds.ic_folder_new)
    }
    // The icon and the lock are drawn in onDraw, and clearing an image that is already empty
    // redraws nothing.
    invalidate()
  }

  private fun drawIcon(drawable: Drawable, canvas: Canvas) {
    val w = iconScale * width
    val h = iconScale * height
    drawable.setColorFilter(iconTintFilter)
    canvas.drawDrawableAt(drawable, (width - w) / 2f, (height - h) / 2f, w, h)
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)

    // Edit mode shows the blurred look in layout previews. Blurred items never show coverDrawable.
    if (albumItem?.blurred == true || isInEditMode) {
      with(overlayPaint) {
        style = Paint.Style.FILL
        color = blurredOverlayColor
      }
      canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), overlayPaint)
      lockedDrawable?.let {
        drawIcon(it, canvas)
      }
    } else {
      coverDrawable?.let {
        drawIcon(it, canvas)
      }
    }
  }

  companion object {
    private const val DEFAULT_ICON_SCALE_FACTOR = 0.3f

    private fun loadLockedDrawable(context: Context): Drawable? = context.getDrawableCompat(DrawableIds.ic_locked)
    private fun createIconTintFilter(coverView: PvAlbumCoverView) = PorterDuffColorFilter(
        coverView.iconTint, PorterDuff.Mode.SRC_IN)

    private fun resolveIconTint(context: Context) = context.getColorCompat(ColorIds.pure_white)

    private fun resolveBlurredOverlayColor(context: Context) = context.getColorCompat(ColorIds.photo_vault_album_blurred_overlay)
  }
}
