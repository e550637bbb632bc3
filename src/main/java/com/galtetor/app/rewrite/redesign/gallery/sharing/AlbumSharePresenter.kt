/*
 * Keeps a view's list of album invites in step with the album's member count, and handles invite
 * taps and deletes coming from the sharing adapter. Once a view is attached, each distinct member
 * count starts a fresh invite fetch, and the results go to showInvites. A delete first asks the
 * view for confirmation, then calls the API, then fetches the list again. Every subscription is
 * added to the shared disposables.
 */
package com.galtetor.app.rewrite.redesign.gallery.sharing

import io.reactivex.Single
import java.util.concurrent.TimeUnit
import unnamed.AlbumInvite
import unnamed.AlbumRepository4
import unnamed.AlbumSharingScreen2
import unnamed.AnalyticsDispatcher
import unnamed.AnalyticsEvents
import unnamed.BasePresenter
import unnamed.InvitesView
import unnamed.SharingApi
import unnamed.ErrorCodeSets.InviteCodeResponse
import unnamed.subscribeCompletableTracked
import unnamed.subscribeObservableNextTracked
import unnamed.subscribeSingleTracked

class AlbumSharePresenter(
  private val albumId: String,
  private val sharingApi: SharingApi,
  private val mediaRepository: AlbumRepository4,
  private val analytics: AnalyticsDispatcher
) : BasePresenter<InvitesView>(), SharingAdapter.Listener {

  private fun mapToAlbumInvites(invites: List<InviteCodeResponse>): List<AlbumInvite> =
    invites.map { AlbumInvite.fromResponse(it) }

  /**
   * numberOfMembers is not used: a change in member count only triggers a fetch, and every fetch
   * asks for the album's whole invite list.
   */
  private fun loadInvitesForAlbum(numberOfMembers: Int) = fetchInvites()

  private fun confirmDeleteInvite(invite: AlbumInvite) {
    view?.setInviteLoading(invite, true)
    // The loading flag is cleared on both paths; on success the invite list is fetched again so the
    // deleted invite drops out of it.
    subscribeCompletableTracked(
      sharingApi.deleteInvite(albumId, invite.id),
      disposables,
      onComplete = { onDeleteInviteSuccess(invite, Unit) },
      onError = { onDeleteInviteError(invite, it) }
    )
  }

  private fun onDeleteInviteSuccess(invite: AlbumInvite, ignore: Any) {
    analytics.trackEvent(
      AnalyticsEvents.sharedAlbumInviteDelete, "invites deleted" to 1, "album id" to albumId,
      "invite_type" to invite.type
    )
    view?.setInviteLoading(invite, false)
    subscribeSingleTracked(fetchInvites(), disposables) { view?.showInvites(it) }
  }

  /**
   * Only the loading state is reset here; no refetch happens, so the invite stays in the list.
   */
  private fun onDeleteInviteError(invite: AlbumInvite, error: Throwable) {
    view?.setInviteLoading(invite, false)
    view?.hideLoading()
  }

  override fun start() {
    super.start()
    analytics.trackEventSimple(AnalyticsEvents.sharedAlbumInvitesView)
  }

  override fun attachView(view: InvitesView) {
    super.attachView(view)
    val memberCountChanges = mediaRepository
      .observeMemberCount(albumId)
      .distinctUntilChanged()
    // switchMapSingle drops an unfinished fetch when the count changes again. throttleLatest then
    // passes the first list at once and after that at most one list every two seconds, always the
    // newest.
    val invites = memberCountChanges
      .switchMapSingle { loadInvitesForAlbum(it) }
      .throttleLatest(2, TimeUnit.SECONDS)

    subscribeObservableNextTracked(invites, disposables, view::showInvites)
  }

  fun fetchInvites(): Single<List<AlbumInvite>> = sharingApi
    .fetchInvites(albumId)
    .map { mapToAlbumInvites(it) }

  override fun onInviteClick(invite: AlbumInvite) {
    navigator.navigateTo(AlbumSharingScreen2(albumId, invite))
  }

  override fun onInviteDelete(invite: AlbumInvite) {
    // The delete runs only through the callback, which the view calls once the user confirms.
    view?.showConfirmation(invite) { confirmDeleteInvite(invite) }
  }

  override fun onInvitesEmpty() {
    view?.close()
  }
}
