/*
 * An unchecked exception whose message includes the rejected album name as given.
 */
package com.galtetor.core.manifests.storage.base

class DuplicateAlbumNameException(albumName: String) : IllegalStateException("Album with name $albumName already exists!")
