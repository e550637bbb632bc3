/*
 * An editor failure with reason NO_STORAGE that also carries a DownloadRequirement.
 */
package com.galtetor.app.rewrite.redesign.gallery.editor

import unnamed.DownloadRequirement

class NoStorageException(val downloadRequirement: DownloadRequirement) : EditorStateException(FailureReason.NO_STORAGE)
