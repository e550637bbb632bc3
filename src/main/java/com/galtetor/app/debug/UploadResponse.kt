/*
 * Holds one file string; @Keep stops code shrinking from removing or renaming it.
 */
package com.galtetor.app.debug

import androidx.annotation.Keep

@Keep
data class UploadResponse(val file: String)
