/*
 * Messageless IllegalStateException subtype, so callers can catch it by type.
 */
package com.galtetor.core.rewrite.media

class AlbumAlreadyExistsException : IllegalStateException()
