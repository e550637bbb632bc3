/*
 * Holds column-name lists for Android MediaStore queries, one each for images, videos and video
 * thumbnails, each starting with _ID. The video list adds MINI_THUMB_MAGIC, and thumbnail rows
 * point back to their video through VIDEO_ID.
 */
package unnamed

import android.provider.MediaStore

object MediaStoreColumns {
	val imageProjection = listOf(
		MediaStore.Images.Media._ID,
		MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
		MediaStore.Images.Media.DATA,
		MediaStore.Images.Media.MIME_TYPE,
		MediaStore.Images.Media.DATE_TAKEN
	)

	val videoProjection = listOf(
		MediaStore.Video.Media._ID,
		MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
		MediaStore.Video.Media.DATA,
		MediaStore.Video.Media.MIME_TYPE,
		MediaStore.Video.Media.MINI_THUMB_MAGIC,
		MediaStore.Video.Media.DATE_TAKEN
	)

	val thumbnailProjection = listOf(
		MediaStore.Video.Thumbnails._ID,
		MediaStore.Video.Thumbnails.VIDEO_ID,
		MediaStore.Video.Thumbnails.DATA
	)
}
