/*
 * Models sharing list entries as a sealed hierarchy: a header holding a string resource, and two
 * invite kinds, each wrapping an AlbumInvite with a mutable loading flag.
 */
package com.galtetor.app.rewrite.redesign.gallery.sharing

import androidx.annotation.StringRes
import unnamed.AlbumInvite

sealed class SharingItem {

    /**
     * Because isLoading is a var in each data class constructor, changing it changes that item's
     * equals and hashCode.
     */
    sealed class InviteItem(open val albumInvite: AlbumInvite, open var isLoading: Boolean) : SharingItem()
    data class Header(@StringRes val labelRes: Int) : SharingItem()
    data class Reusable(
        override val albumInvite: AlbumInvite,
        override var isLoading: Boolean = false
    ) : InviteItem(albumInvite, isLoading)

    data class OneTime(
        override val albumInvite: AlbumInvite,
        override var isLoading: Boolean = false
    ) : InviteItem(albumInvite, isLoading)
}
