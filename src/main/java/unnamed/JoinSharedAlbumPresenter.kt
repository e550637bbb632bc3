/*
 * Joins a shared album from an entered invite code. Input is disabled while
 * SharedVaultManager.joinVault runs; on success the main screen opens and this one closes. On
 * failure input is re-enabled, and the screen either goes back or shows a dialog.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.google.gson.Gson
import com.galtetor.app.main.MainActivity
import io.reactivex.Completable
import retrofit2.HttpException

class JoinSharedAlbumPresenter(activity: Activity): NotificationPermissionPresenter(activity, "join album") {
	override fun onInputSubmitted(input: String) = joinAlbum(input)

	private fun joinAlbum(inviteCode: String) {
		Logger2.info("Joining shared album: $inviteCode")
		view?.setEnabled(false)
		SharedVaultManager.joinVault(inviteCode,
				sharedVaultApi, accountManifests, mediaManifests, analytics).subscribeSingleTrackedWithCallbacks(disposables,
				{
					view?.startActivity { mainActivityIntent(it) }
					view?.finish()
				}, { joinError ->
			Logger2.error(joinError, "Error joining shared album")
			view?.setEnabled(true)
			if (joinError is HttpException) {
				// Report the error details in the background
				Completable.fromCallable { reportInviteError(joinError) }.subscribeCompletableTracked(disposables)

				// A 410 response navigates back; other HTTP codes and non-HTTP errors show the
				// dialog.
				if (joinError.code() == 410) {
					view?.navigateBack()
				} else {
					view?.showDialog()
				}
			}
			else {
				view?.showDialog()
			}
		})
	}

	private fun reportInviteError(e: Throwable) {
		// If there is a response and there's text for it, put it into an itemslist
		val itemsListString = (e as HttpException).response()?.errorBody()?.string()
		// Parses the error body text into ItemListHolder so its item titles can be checked.
		val items: ItemListHolder = Gson().fromJson(itemsListString, ItemListHolder::class.java)

		// Report the first invalid or already claimed code error.
		items.items.find { it.title == "code_invalid" || it.title == "code_claimed"  }?.let {
			analytics.trackEvent(AnalyticsEvents.sharingJoinAlbumCodeExpired, "type" to it.title)
		}
	}

	private fun mainActivityIntent(context: Context): Intent = MainActivity.newIntent(context, 1)
}
