/*
 * Three singleton kinds of file sync work, used to label per-kind worker counts.
 */
package com.galtetor.app.rewrite.debug

sealed class SyncWorkType {
    data object Download : SyncWorkType()
    data object Upload   : SyncWorkType()
    data object Reupload : SyncWorkType()
}
