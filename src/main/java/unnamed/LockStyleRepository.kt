/*
 * Stores lock-screen styles and custom background settings as JSON strings in a SharedPreferences
 * file and combines them with four built-in presets held in the companion object. Each style is
 * saved under its own id as the key, and the "lock_styles" string set lists the saved ids. That
 * set is what listBackgrounds walks, and it goes through getBackground, which looks in the presets
 * first and then in the stored styles. getBackground checks premium styles against the account
 * manifest before returning them. saveBackground builds a custom style from LockStyleData and
 * stores it, then stores the LockStyleData itself so getBackgrounds can reload the editor state.
 * copyToFile and cropImage prepare the image files that the stored image background refers to.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.RectF
import android.net.Uri
import com.galtetor.app.rewrite.redesign.base.view.PvZoomPanImageView
import com.galtetor.app.rewrite.redesign.util.PvBitmapFactory
import com.galtetor.core.utilities.FileUtils
import io.reactivex.Completable
import io.reactivex.Single
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/**
 * Implements BackgroundRepository. All JSON parsing, serialization and preference access happen on
 * the calling thread, unless the code is wrapped in one of the Single or Completable factories
 * below.
 */
class LockStyleRepository(
  private val context: Context,
  private val accountManifestRepository: AccountManifestLoader,
) : BackgroundRepository {

  /**
   * Holds every serialized style under its id, the "lock_styles" id set, and
   * "customImageStyleData".
   */
  private val preferences: SharedPreferences = context.sharedPreferences("lock_styles_repository")
  /**
   * lazy only defers building the File object; nothing here creates the directory on first access.
   */
  private val lockStylesDir = lazy { File(context.filesDir, "lock-styles") }

  companion object {
    /**
     * Four styles, none modifiable. The two premium entries share the same five-layer composite, a
     * base colour, a tiled icon at alpha 15, a gradient and two offset overlay icons, and differ
     * only in base colour, element colours and the status-bar flag.
     */
    val presetStyles = listOf(
      LockStyle(
        id = "default",
        background = null,
        elements = emptyMap(),
        canBeModified = false,
      ),
      LockStyle(
        id = "single-theme-color",
        background = LockStyleColorBackground(),
        elements = mapOf(
          OverlayElement.INPUT_TOP to ElementStyle(textColor = Color.WHITE),
          OverlayElement.LOGO to ElementStyle(textColor = Color.WHITE),
        ),
        canBeModified = false,
        hasDarkStatusBar = true,
      ),
      LockStyle(
        id = "premium-gold",
        background = CompositeBackground(
          layers = listOf(
            LockStyleColorBackground(color = Color.argb(255, 178, 161, 114)),
            TextStyle(
              icon = LockStyleDrawables.tileIcon,
              tile = true,
              alpha = 15,
            ),
            PvLockStyleGradientBackground(
              startColor = Color.argb(0, 0, 0, 0),
              endColor = Color.argb(80, 0, 0, 0)
            ),
            TextStyle(
              icon = LockStyleDrawables.overlayIcon,
              tile = false,
              alpha = 255,
              contour = 1.2f,
              topLeftDx = -0.1f,
              topLeftDy = -0.1f,
              bottomRightDx = 0.0f,
              bottomRightDy = 0.0f,
            ),
            TextStyle(
              icon = LockStyleDrawables.overlayIcon,
              tile = false,
              alpha = 200,
              contour = 1.2f,
              topLeftDx = -0.1f,
              topLeftDy = 0.25f,
              bottomRightDx = 0.0f,
              bottomRightDy = 0.0f,
            ),
          ),
        ),
        elements = mapOf(
          OverlayElement.INPUT_BOTTOM to ElementStyle(
            textColor = Color.argb(100, 89, 80, 56),
            shadow = LockStyleEngravedEffect(
              dx = 1.0f,
              dy = 5.0f,
              innerColor = Color.argb(200, 0, 0, 0),
              outerColor = Color.argb(128, 255, 255, 255),
              radius = 10.0f,
            ),
            background = Color.argb(90, 98, 80, 57),
          ),
          OverlayElement.INPUT_TOP to ElementStyle(textColor = Color.argb(200, 89, 80, 56)),
          OverlayElement.LOGO to ElementStyle(
            textColor = Color.argb(100, 89, 80, 56),
            shadow = LockStyleEngravedEffect(
              dx = 1.0f,
              dy = 5.0f,
              innerColor = Color.argb(200, 0, 0, 0),
              outerColor = Color.argb(128, 255, 255, 255),
              radius = 10.0f,
            ),
          ),
        ),
        canBeModified = false,
        isPremium = true,
      ),
      LockStyle(
        id = "premium-black",
        background = CompositeBackground(
          layers = listOf(
            LockStyleColorBackground(color = Color.argb(255, 12, 8, 26)),
            TextStyle(
              icon = LockStyleDrawables.tileIcon,
              tile = true,
              alpha = 15,
            ),
            PvLockStyleGradientBackground(
              startColor = Color.argb(0, 0, 0, 0),
              endColor = Color.argb(80, 0, 0, 0)
            ),
            TextStyle(
              icon = LockStyleDrawables.overlayIcon,
              tile = false,
              alpha = 255,
              contour = 1.2f,
              topLeftDx = -0.1f,
              topLeftDy = -0.1f,
              bottomRightDx = 0.0f,
              bottomRightDy = 0.0f,
            ),
            TextStyle(
              icon = LockStyleDrawables.overlayIcon,
              tile = false,
              alpha = 200,
              contour = 1.2f,
              topLeftDx = -0.1f,
              topLeftDy = 0.25f,
              bottomRightDx = 0.0f,
              bottomRightDy = 0.0f,
            ),
          ),
        ),
        elements = mapOf(
          OverlayElement.INPUT_BOTTOM to ElementStyle(
            textColor = Color.BLACK,
            shadow = LockStyleEngravedEffect(
              dx = 1.0f,
              dy = 5.0f,
              innerColor = Color.argb(200, 0, 0, 0),
              outerColor = Color.argb(200, 255, 255, 255),
              radius = 10.0f,
            ),
            background = Color.argb(60, 200, 200, 200),
          ),
          OverlayElement.INPUT_TOP to ElementStyle(textColor = Color.BLACK),
          OverlayElement.LOGO to ElementStyle(
            textColor = Color.BLACK,
            shadow = LockStyleEngravedEffect(
              dx = 1.0f,
              dy = 5.0f,
              innerColor = Color.argb(200, 0, 0, 0),
              outerColor = Color.argb(200, 255, 255, 255),
              radius = 10.0f,
            ),
          ),
        ),
        canBeModified = false,
        isPremium = true,
        hasDarkStatusBar = true,
      ),
    )
  }

  /**
   * Reads the JSON written by serializeImageStyle. Any missing required key, or a "colors" ordinal
   * outside StatusBarStyle.entries, throws inside the try, is logged, and yields null. For
   * example, ordinal 7 with fewer entries gives an index exception.
   */
  fun parseImageStyle(jsonString: String): LockStyleData? =
    try {
      // "imageViewport" may be absent and then maps to null, while a missing "isParallaxEnabled"
      // reads as false through optBoolean.
      jsonString.toJson().let { json ->
        LockStyleData(
          colors = StatusBarStyle.entries[json.getInt("colors")],
          imageViewport = json.optJSONObject("imageViewport")?.let { viewport ->
            PvZoomPanImageView.Viewport(
              centerX = viewport.getDouble("centerX").toFloat(),
              centerY = viewport.getDouble("centerY").toFloat(),
              zoom = viewport.getDouble("zoom").toFloat(),
            )
          },
          scrimOpacity = json.getDouble("scrimOpacity").toFloat(),
          logoVisible = json.getBoolean("isLogoVisible"),
          parallaxEnabled = json.optBoolean("isParallaxEnabled"),
        )
      }
    } catch (e: Throwable) {
      ErrorLogger.e(e)
      null
    }

  /**
   * Reverses serializeLockStyle. Any exception, such as a missing required key or an element name
   * unknown to OverlayElement.valueOf, discards the whole style and returns null rather than a
   * partial one.
   */
  fun parseLockStyle(jsonString: String): LockStyle? =
    try {
      jsonString.toJson().let { json ->
        val background = if (json.has("background")) {
          val jsonBackground = json.getJSONObject("background")
          val backgroundType = jsonBackground.getString("type")

          if (backgroundType == "image") {
            PvLockStyleImageBackground(
              fileName = jsonBackground.getString("fileName"),
              scrimColor = jsonBackground.getInt("scrimColor"),
              scrimOpacity = jsonBackground.getDouble("scrimOpacity").toFloat(),
              viewport = jsonBackground.optJSONObject("viewport")?.let { viewport ->
                PvZoomPanImageView.Viewport(
                  centerX = viewport.getDouble("centerX").toFloat(),
                  centerY = viewport.getDouble("centerY").toFloat(),
                  zoom = viewport.getDouble("zoom").toFloat(),
                )
              },
              isParallaxEnabled = jsonBackground.optBoolean("isParallaxEnabled"),
            )
          } else {
            null
          }
        } else {
          null
        }

        LockStyle(
          id = json.getString("id"),
          customId = try {
            json.getString("customId")
          } catch (ignored: Throwable) {
            null
          },
          canBeModified = json.getBoolean("canBeModified"),
          isPremium = json.getBoolean("isPremium"),
          hasDarkStatusBar = json.getBoolean("hasDarkStatusBar"),
          background = background,
          elements = json.let {
            // Only textColor is stored per element, so any other ElementStyle settings on a stored
            // style are not restored. An element without "color" gets a null textColor.
            val elements: MutableMap<OverlayElement, ElementStyle> = mutableMapOf()
            if (json.has("elements")) {
              val jsonElements = json.getJSONArray("elements")
              for (n in 0 until jsonElements.length()) {
                val jsonElement = jsonElements.getJSONObject(n)
                val name = jsonElement.getString("element")
                // The stored string must match an OverlayElement constant name exactly, otherwise
                // valueOf throws and the outer catch returns null for the whole style.
                OverlayElement.valueOf(name).also { element ->
                  elements[element] = ElementStyle(
                    textColor = if (jsonElement.has("color")) {
                      jsonElement.getInt("color")
                    } else {
                      null
                    },
                  )
                }
              }
            }
            elements
          }
        )
      }
    } catch (e: Throwable) {
      ErrorLogger.e(e)
      null
    }

  /**
   * Resolves the lazy File. Callers that write into it must create the directory themselves, as
   * cropImage does.
   */
  fun getLockStylesDir(): File = lockStylesDir.value

  /**
   * Writes colors as the enum ordinal, so reordering StatusBarStyle entries changes the meaning of
   * stored data.
   */
  fun serializeImageStyle(data: LockStyleData): String =
    JSONObject()
      .apply {
        put("colors", data.colors.ordinal)
        put("scrimOpacity", data.scrimOpacity)
        put("isLogoVisible", data.logoVisible)
        put("isParallaxEnabled", data.parallaxEnabled)
        // The viewport object is written only when present, matching the optJSONObject read in
        // parseImageStyle.
        data.imageViewport?.let { imageViewport ->
          JSONObject().apply {
            put("zoom", imageViewport.zoom)
            put("centerX", imageViewport.centerX)
            put("centerY", imageViewport.centerY)
          }.also {
            put("imageViewport", it)
          }
        }
      }
      .toString()

  /**
   * Produces the format that parseLockStyle reads. Viewport floats are written as JSON numbers and
   * read back through getDouble().toFloat().
   */
  fun serializeLockStyle(style: LockStyle): String =
    JSONObject()
      .apply {
        put("id", style.id)
        put("customId", style.customId)
        put("canBeModified", style.canBeModified)
        put("isPremium", style.isPremium)
        put("hasDarkStatusBar", style.hasDarkStatusBar)
        // Any non-null background gets a "background" object, but only PvLockStyleImageBackground
        // fills in fields and a "type".
        style.background?.let { background ->
          JSONObject()
            .apply {
              if (background is PvLockStyleImageBackground) {
                put("fileName", background.fileName)
                put("scrimColor", background.scrimColor)
                put("scrimOpacity", background.scrimOpacity)
                put("isParallaxEnabled", background.isParallaxEnabled)
                put("type", "image")
                background.viewport?.let { viewport ->
                  JSONObject().apply {
                    put("centerX", viewport.centerX)
                    put("centerY", viewport.centerY)
                    put("zoom", viewport.zoom)
                  }.also {
                    put("viewport", it)
                  }
                }
              }
            }
            .also {
              put("background", it)
            }
        }
        // "elements" is always written, even as an empty array, and each entry carries the key's
        // toString() as "element", plus "color" only when textColor is non-null.
        JSONArray()
          .apply {
            style.elements.forEach { entry ->
              JSONObject()
                .apply {
                  put("element", entry.key.toString())
                  entry.value.textColor?.let {
                    put("color", it)
                  }
                }
                .also {
                  put(it)
                }
            }
          }
          .also {
            put("elements", it)
          }
      }
      .toString()

  /**
   * Defers the preference write until subscription, so nothing is stored by merely calling this.
   */
  fun saveLockStyleCompletable(customStyle: LockStyle): Completable = Completable.fromCallable {
    saveLockStyle(customStyle)
  }

  /**
   * A missing "customImageStyleData" entry raises NoSuchElementException and an unparsable one
   * raises IllegalStateException. onErrorResumeNext turns both into a default LockStyleData, so
   * this Single never fails.
   */
  override fun getBackgrounds(): Single<LockStyleData> = Single
    .fromCallable {
      preferences.getString("customImageStyleData")?.let { imageStyleDataString ->
        parseImageStyle(imageStyleDataString) ?: throw IllegalStateException()
      } ?: throw NoSuchElementException()
    }
    .onErrorResumeNext(
      Single.just(
        LockStyleData()
      )
    )

  /**
   * Returns a Completable that first stores the custom style and then, only after that succeeds,
   * stores the LockStyleData through andThen.
   */
  override fun saveBackground(backgroundImage: String, data: LockStyleData): Completable {
    // The MIME type is sniffed from the file's content at call time, not on subscription, and
    // decides whether the viewport is kept.
    val isBackgroundAnImage = MimeTypes.isImage(MimeSniffer.detectFileMimeType(File(backgroundImage)))

    // The id is always "custom", so each save overwrites the same preference key, while customId
    // gets a fresh random UUID every time.
    return saveLockStyleCompletable(
      LockStyle(
        id = "custom",
        customId = UUID.randomUUID().toString(),
        canBeModified = true,
        isPremium = true,
        hasDarkStatusBar = data.colors.hasDarkStatusBar,
        background = PvLockStyleImageBackground(
          fileName = backgroundImage,
          scrimColor = data.colors.scrimColor,
          scrimOpacity = data.scrimOpacity,
          viewport = if (isBackgroundAnImage) {
            // A zoom-and-pan viewport is stored only for image files; other content gets a null
            // viewport.
            data.imageViewport
          } else {
            null
          },
          isParallaxEnabled = data.parallaxEnabled,
        ),
        elements = mapOf(
          OverlayElement.INPUT_BOTTOM to ElementStyle(textColor = data.colors.textColor),
          OverlayElement.INPUT_TOP to ElementStyle(textColor = data.colors.textColor),
          OverlayElement.LOGO to if (data.logoVisible) {
            ElementStyle(textColor = data.colors.textColor)
          } else {
            // A hidden logo is expressed as a transparent text colour rather than by removing the
            // LOGO entry.
            ElementStyle(textColor = Color.TRANSPARENT)
          },
        ),
      )
    )
      .andThen(Completable.fromCallable { saveImageStyle(data) })
  }

  /**
   * Copy content of [uri] into the temporary file.
   * @param uri The source data for background image.
   * @return The [File] where the data has been copied into.
   */
  override fun copyToFile(uri: Uri): Single<File> = Single.fromCallable {
    // The file always gets a .jpg suffix because both branches below write JPEG or image bytes
    // into it.
    val tempFile = File.createTempFile("lock_style_", ".jpg", context.cacheDir)
    // This first stream is used up by sniffing, which is why the copy below opens the uri a second
    // time.
    val mimeType = context.contentResolver.openInputStream(uri)?.use { MimeSniffer.detectStreamMimeType(it) }
    if (MimeTypes.isImage(mimeType)) {
      // Image content is copied byte for byte without re-encoding.
      openUriStream(uri).use { input ->
        tempFile.outputStream().use { output ->
          StreamUtils.copyStream(input, output)
        }
      }
    } else {
      // Other content is decoded into a bitmap by PvBitmapFactory and re-encoded as JPEG at
      // quality 90 into the temp file.
      val pdfBitmap = PvBitmapFactory.decode { openUriStream(uri) }
      tempFile.outputStream().use { output ->
        pdfBitmap.compress(Bitmap.CompressFormat.JPEG, 90, output)
      }
      // The bitmap is recycled only after compress has finished writing it out.
      pdfBitmap.recycle()
    }
    // The temp file in cacheDir is returned to the caller and is not deleted here.
    tempFile
  }

  /**
   * Turns a null stream from the content resolver into an IllegalStateException, which fails the
   * enclosing Single.
   */
  private fun openUriStream(uri: Uri) = context.contentResolver.openInputStream(uri)
    ?: error("Could not open uri $uri")

  /**
   * A style passes the premium gate when checkPremium is false, the style is not premium, or the
   * account has PIN_THEMES. Otherwise getDefault() is emitted instead of an error.
   */
  override fun getBackground(id: String, checkPremium: Boolean): Single<LockStyle> {
    // Preset ids return early through this branch, so a stored entry with a preset's id is never
    // read through this method.
    presetStyles.firstOrNull { it.id == id }?.let { presetLockStyle ->
      return accountManifestRepository
        .manifestV2Single()
        .map { account ->
          if (!checkPremium || !presetLockStyle.isPremium || account.profileRecord.hasFeature(PremiumFeature2.PIN_THEMES, true)) {
            presetLockStyle
          } else {
            getDefault()
          }
        }
    }

    // A stored id that is missing or unparsable fails the Single with loadLockStyleById's
    // exception before the manifest is fetched.
    return Single
      .fromCallable { loadLockStyleById(id) }
      .flatMap { lockStyle ->
        accountManifestRepository.manifestV2Single().map { account -> Pair(account, lockStyle) }
      }
      .map { (account, lockStyle) ->
        if (!checkPremium || !lockStyle.isPremium || account.profileRecord.hasFeature(PremiumFeature2.PIN_THEMES, true)) {
          lockStyle
        } else {
          getDefault()
        }
      }
  }

  /**
   * Distinguishes an absent entry (NoSuchElementException) from one that fails parseLockStyle
   * (IllegalStateException). The latter message includes the raw stored JSON.
   */
  private fun loadLockStyleById(id: String): LockStyle {
    val lockStyleString =
      preferences.getString(id)
        ?: throw NoSuchElementException("There is no lock style with id $id")

    return parseLockStyle(lockStyleString)
      ?: throw IllegalStateException("Error parsing lock style with id $id - $lockStyleString")
  }

  /**
   * The rect is taken as fractions of the bitmap size. For example, left 0.1 and width 0.5 on a
   * 1000-pixel-wide image give x = 100 and width = 500, and toInt truncates any fraction.
   */
  override fun cropImage(file: File, rect: RectF): Single<String> = Single
    .fromCallable {
      // When the sniffed type is an image, the rect is not applied: the file is only copied to the
      // fixed backup name, and that path is returned.
      if (MimeTypes.isImage(MimeSniffer.detectFileMimeType(file))) {
        val backupFile = File(getLockStylesDir(), "lock_background_original")
        // Skips the copy when the input already is the backup file, so re-cropping from it does
        // not copy a file onto itself.
        if (file.path != backupFile.path) {
          FileUtils.copyFile(file, backupFile)
        }
        backupFile.path
      } else {
        // This branch decodes the file with BitmapFactory and cuts out the rect region with
        // createBitmap. An undecodable file or an out-of-bounds rect throws and fails the Single.
        val original = FileInputStream(file).use { BitmapFactory.decodeStream(it) }
        val edited = Bitmap.createBitmap(
          original,
          (rect.left * original.width).toInt(),
          (rect.top * original.height).toInt(),
          (rect.width() * original.width).toInt(),
          (rect.height() * original.height).toInt()
        )
        // The directory has to exist before the FileOutputStreams below can create files in it.
        if (!getLockStylesDir().exists()) {
          getLockStylesDir().mkdirs()
        }
        // Both outputs use fixed names, so each call replaces the previous edited and original
        // files.
        val fileEdited = File(getLockStylesDir(), "lock_background_edited")
        FileOutputStream(fileEdited).use { edited.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // The uncropped bitmap is re-saved as the original, at the same path that getCacheDir
        // returns.
        val fileOriginal = File(getLockStylesDir(), "lock_background_original")
        FileOutputStream(fileOriginal).use { original.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // Both bitmaps are recycled only after they are fully compressed to disk.
        original.recycle()
        edited.recycle()
        fileEdited.path
      }
    }

  /**
   * Stored styles come first, and the presets are appended after them.
   */
  override fun listBackgrounds(): Single<List<LockStyle>> = Single.fromCallable {
    preferences
      .getStringSet("lock_styles")
      .mapNotNull { id ->
        try {
          // Each stored id is resolved through getBackground and its premium gate, blocking the
          // calling thread. Ids that fail to load are dropped silently, so one corrupt entry does
          // not fail the whole list.
          getBackground(id = id).blockingGet()
        } catch (ignored: Throwable) {
          null
        }
      }
      .plus(presetStyles)
  }

  /**
   * Points at the same backup file that cropImage writes, not at a directory.
   */
  override fun getCacheDir(): File = File(getLockStylesDir(), "lock_background_original")

  /**
   * The fallback builds the same values as the first preset, in case no "default" entry is found.
   */
  override fun getDefault(): LockStyle = presetStyles.firstOrNull { it.id == "default" }
    ?: LockStyle(
      id = "default",
      background = null,
      elements = emptyMap(),
      canBeModified = false,
    )

  /**
   * Writes the JSON under the style's id and adds the id to the "lock_styles" set. The set
   * semantics ignore an id that is already there.
   */
  private fun saveLockStyle(style: LockStyle): Boolean {
    val serializedData = serializeLockStyle(style)
    val ids = preferences.getStringSet("lock_styles") + style.id

    // apply() updates the in-memory preferences at once and writes to disk asynchronously, so a
    // read right after this call already sees the new values.
    preferences.edit().apply {
      putString(style.id, serializedData)
      putStringSet("lock_styles", ids)
      apply()
    }

    // Always true: apply() gives no result, so a failed disk write is not reported here.
    return true
  }

  /**
   * Overwrites the single "customImageStyleData" slot, so only the latest settings are kept;
   * getBackgrounds reads them back.
   */
  private fun saveImageStyle(style: LockStyleData): SharedPreferences.Editor {
    val serializedData = serializeImageStyle(style)

    return preferences.edit().apply {
      putString("customImageStyleData", serializedData)
      apply()
    }
  }

  /**
   * Malformed input throws JSONException, which the parse methods catch and turn into null.
   */
  private fun String.toJson() = JSONObject(this)
}
