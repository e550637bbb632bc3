/*
 * Another sealed UnknownAlbumStateException subtype whose message is the constructor argument.
 */
package com.galtetor.core.rewrite.media

class UnknownAlbumCollaborationException(message: String) : UnknownAlbumStateException(message) {
    override val message = message
}
