/*
 * An action card that shows only in the shared-album location, and only when the brand supports
 * shared albums, at least one vault is available, and the current account owns every shared
 * manifest with no other-named active users. Its primary action opens the invite screen for the
 * first available vault. checkAllManifests reads the account name by blocking, then reduces each
 * shared manifest to a boolean through albumAbsentSource and combines the results with all.
 * isEligible waits on that result, so it blocks the calling thread.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.view.View
import com.galtetor.app.App
import com.galtetor.app.base.view.PrivateActivity
import com.galtetor.app.sharing.invite.VaultInviteActivity
import com.safedk.android.utils.Logger
import io.reactivex.Single

class NewSharedAlbumPrompt : ActionCard() {
    override fun isEligible(context: Context, location: AlbumHint.Location): Boolean {
        // The && chain short-circuits, so the blocking manifest check runs only after the cheaper
        // checks pass.
        return AppBrand.getBrand().hasSharedAlbums()
                && location == AlbumHint.Location.SHARED
                && SharingPrefs.getAvailableVaults(context).isNotEmpty()
                && checkAllManifests(App.session.manifestRepository()).blockingGet()
    }

    override val id: String get() {
        return "new-shared-album"
    }

    override val priority: Int get() {
        return 1
    }

    override val subtitleRes: Int get() {
        return StringResources.shared_album_prompt_subtitle
    }

    override val iconRes: Int get() {
        return 0
    }

    override fun onPrimaryAction(activity: PrivateActivity, view: View, listener: AlbumHint.Listener?) {
        super.onPrimaryAction(activity, view, listener)

        // Expects at least one available vault, as isEligible requires; first() throws on an empty
        // list.
        safedkStartActivity(activity,
                VaultInviteActivity.createIntent(activity,
                        SharingPrefs.getAvailableVaults(activity).first()))
    }

    override val buttonTextRes: Int get() {
        return StringResources.shared_album_prompt_button
    }

    override val titleRes: Int get() {
        return StringResources.shared_album_prompt_title
    }

    companion object {
        // Logs the call, then starts the activity; a null intent is ignored
        @JvmStatic
        fun safedkStartActivity(activity: PrivateActivity, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Lcom/galtetor/app/base/view/PrivateActivity;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            activity.startActivity(intent)
        }

        /**
         * Emits true when every manifest matches the current account's name and holds no user
         * with another name.
         *
         * @param manifestRepo repo to read the manifest data from.
         */
        fun checkAllManifests(manifestRepo: ManifestRepository2 = App.session.manifestRepository()): Single<Boolean> {

            // The name is read with a blocking call when checkAllManifests is called, not when the
            // returned Single is subscribed.
            val myName = App.accountStore.accountManifests()
                    .accountManifest()
                    .blockingGet()
                    .settingsRecord
                    .name
            // all emits only once the manifest stream completes, and it emits true when there are
            // no shared manifests.
            return manifestRepo.observeSharedManifests()
                    .flatMapSingle { manifest -> albumAbsentSource(myName, manifest) }
                    .all { it }
        }

        // See if I am the only one with this album in a manifest
        private fun albumAbsentSource(myName: String, manifest: MediaManifest): Single<Boolean> {
            val vaultName = manifest.currentItemName()

            // A manifest named for someone else fails at once; for example, name "bob" with myName
            // "ann" gives false.
            return if (vaultName != myName)
                Single.just(false)
            else
                manifest.observeActiveEvents()
                        .filter { isDifferentName(myName, it) }
                        .isEmpty()
        }

        // See if the name is different
        private fun isDifferentName(name: String, user: SharedVaultUser): Boolean {
            return user.username != name
        }
    }
}
