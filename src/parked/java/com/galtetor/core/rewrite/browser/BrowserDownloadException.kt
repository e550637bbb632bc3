package com.galtetor.core.rewrite.browser

import java.io.IOException

import unnamed.BrowserDownloadErrorReason

/**
 * An [IOException] that carries the typed reason a browser download failed.
 */
class BrowserDownloadException(
    val reason: BrowserDownloadErrorReason,
    message: String,
    cause: Throwable? = null
) : IOException(message, cause)
