/*
 * Sealed base passing its required message to IllegalStateException; subtypes can be caught
 * together.
 */
package com.galtetor.core.rewrite.media

sealed class UnknownAlbumStateException(override val message: String) : IllegalStateException(message)
